/*
 * Runs TalsaRen's SDK start-up under Robolectric against the test server of SdkTestBase and checks
 * what init leaves behind: the code passed to its callback, configuration copied into static
 * fields, the update dialog, and a member-key call made once init has finished.
 */
package com.talsaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.galdeno.TalsaRenDBHelper;
import com.talsaren.android.ad.TalsaRenAdstrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TalsaRenTest extends SdkTestBase {

    /**
     * Starts the SDK with fixed ids and key, then waits until the callback has overwritten code;
     * the wait only works if code holds Integer.MIN_VALUE beforehand.
     */
    void init(String clientVersion) throws InterruptedException {
        TalsaRen.init(activity, "1", "yulgang", clientVersion, "local5rockskey", (errorCode, subError) -> code = errorCode);
        waitFor(() -> code != Integer.MIN_VALUE);
    }

    @Test
    public void initFetchesConfigurationAndCallsBackZero() throws Exception {
        init("1.0");
        assertEquals(0, code);
        assertEquals("OA00000001", TalsaRenAdstrack.TstoreAppId);
        assertEquals(server.baseUrl() + "/user/register", TalsaRen.API_FREGIST_URL);
    }

    @Test
    public void refusedConfigurationGivesFailure() throws Exception {
        // The server refuses the config request with 101, and init must hand that number unchanged
        // to its callback.
        server.refuse.put("/sdk/config", 101);
        init("1.0");
        assertEquals(101, code);
    }

    @Test
    public void newerServerVersionShowsBlockingUpdateDialog() throws Exception {
        // The server reports 1.2 while the client is 1.0.5, so init shows an update dialog; after
        // its positive button is clicked a dialog must still be showing.
        server.config.put("latest_version", "1.2");
        init("1.0.5");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void memberKeyComesFromTheGamesOpenApiStandIn() throws Exception {
        init("1.0");
        String[] key = new String[1];
        TalsaRen.LemonMemberKey("4242", (status, body) -> key[0] = status + " " + body);
        waitFor(() -> key[0] != null);
        assertTrue(key[0], key[0].startsWith("200 {\"memberKey\":"));
    }

    @Test
    public void unionConfigOfChannelWithoutRowReadsNothing() throws Exception {
        init("1.0");
        // There is no assertion: the test passes if reading a channel with no stored row returns
        // without throwing.
        TalsaRenDBHelper.getStringFromMap("default", "google", null, null, null);
    }
}
