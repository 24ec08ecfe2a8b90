package com.talsaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.galdeno.TalsaRenDBHelper;
import com.talsaren.android.ad.TalsaRenAdstrack;

import local.stub.publisher.PublisherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TalsaRenTest {
    PublisherServer server;
    Activity activity;
    final int[] code = {Integer.MIN_VALUE};

    @Before
    public void setUp() throws Exception {
        server = new PublisherServer(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Shadows.shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("talsaren.api.url", server.baseUrl());
        TalsaRenDBHelper.Insatance = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs TalsaRen.init as MsdkProxy.SdkInit does and waits for its callback. */
    void init(String clientVersion) throws InterruptedException {
        TalsaRen.init(activity, "1", "yulgang", clientVersion, "local5rockskey", (errorCode, subError) -> code[0] = errorCode);
        for (int i = 0; i < 500 && code[0] == Integer.MIN_VALUE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void initFetchesConfigurationAndCallsBackZero() throws Exception {
        init("1.0");
        assertEquals(0, code[0]);
        assertEquals("OA00000001", TalsaRenAdstrack.TstoreAppId);
        assertEquals(server.baseUrl() + "/user/register", TalsaRen.API_FREGIST_URL);
    }

    @Test
    public void refusedConfigurationGivesFailure() throws Exception {
        server.refuse.put("/sdk/config", 101);
        init("1.0");
        assertEquals(101, code[0]);
    }

    @Test
    public void newerServerVersionShowsBlockingUpdateDialog() throws Exception {
        server.config.put("latest_version", "1.2");
        init("1.0.5");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
