/*
 * Gives SDK login tests a fresh start each time. Each test gets a local publisher server on a free
 * port, with its URL in the activity's "talsaren.api.url" meta-data, and a set-up activity. The
 * SDK's static singletons, dialog fields, session and auth token are also cleared. The fields
 * code, type, data and onMain receive what the init and login-centre callbacks report, and
 * Integer.MIN_VALUE in code means no callback yet. Tests call initAndLogin or firstLogin, then use
 * waitFor, latestDialog and latestAlert, which all poll by running main-looper tasks every 20 ms.
 */
package com.talsaren.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import com.altaren.yulgang.R;
import com.galdeno.TalsaRenDBHelper;
import com.quavoto.kakao.QuavoTo;
import com.quavoto.useragree.TalsaRenUserAgrees;
import com.teltarix.KGSessionForCustomUI;

import local.stub.publisher.PublisherServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Publisher stand-in on a free port, an activity, and the SDK's process-wide state of a fresh start. */
public abstract class SdkTestBase {
    PublisherServer server;
    Activity activity;
    /**
     * The sentinel that marks "no callback yet"; waitFor watches for it to change.
     */
    int code = Integer.MIN_VALUE;
    String type, data;
    boolean onMain;

    @Before
    public void startSdk() throws Exception {
        server = new PublisherServer(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Shadows.shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("talsaren.api.url", server.baseUrl());
        // Static holders outlive a test in the same process, so they are nulled to force the SDK
        // to recreate them.
        TalsaRenDBHelper.Insatance = null;
        QuavoTo.kakao_popupWindow = null;
        // Four private static fields of the agreement class are cleared through reflection so the
        // agreement dialog is built anew.
        for (String f : new String[]{"dialogUserAgree", "dialoglinear", "com_funapps_buttonyes", "com_funapps_buttonno"}) {
            java.lang.reflect.Field field = TalsaRenUserAgrees.class.getDeclaredField(f);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Ends any session left by an earlier test, and the callback's result is ignored.
        KGSessionForCustomUI.logout(r -> { });
        TalsaRen.LOGIN_AUTH_TOKEN = "";
    }

    @After
    public void stopServer() throws InterruptedException {
        server.stop();
        // what the SDK's request threads post last runs while this test's application still exists
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
    }

    void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 rounds of 20 ms, about 10 s. The final assertion fails the test if done
        // never holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** TalsaRen.init as MsdkProxy.SdkInit calls it, then its login centre as MsdkProxy.PlatformLogin does. */
    void initAndLogin() throws InterruptedException {
        TalsaRen.init(activity, "1", "yulgang", "1.0", "local5rockskey", (errorCode, subError) -> code = errorCode);
        waitFor(() -> code != Integer.MIN_VALUE);
        // Reset so that the next wait on code sees the login-centre callback, not init's.
        code = Integer.MIN_VALUE;
        TalsaRen.lemonLoginCenter(activity, (t, c, msg, d) -> {
            type = t;
            data = d;
            // Records whether the callback ran on the main thread, for tests to check.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            code = c;
        });
    }

    Dialog latestDialog() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    AlertDialog latestAlert() throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Agrees to the user agreement and waits for the login popup. */
    void agreeAndWaitForPopup() throws InterruptedException {
        // Clicking the yes button of the latest dialog accepts the agreement, and the login popup
        // must then be showing.
        latestDialog().findViewById(R.id.com_funapps_buttonyes).performClick();
        waitFor(() -> QuavoTo.kakao_popupWindow != null && QuavoTo.kakao_popupWindow.isShowing());
    }

    /** A first start that logs in as a Kakao player or, after the confirmation, as a guest. */
    void firstLogin(boolean kakao) throws InterruptedException {
        initAndLogin();
        agreeAndWaitForPopup();
        (kakao ? QuavoTo.loginbuton : QuavoTo.guestbton).performClick();
        // The first-login path presses the alert's positive button and the guest path its negative
        // one. Then code is awaited from the login-centre callback.
        latestAlert().getButton(kakao ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> code != Integer.MIN_VALUE);
    }
}
