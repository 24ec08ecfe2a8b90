/*
 * Covers how the SDK logs a player in: Kakao and guest first logins through the agreement dialog
 * and the login popup, refusals from the register endpoint, the saved-account login on a later
 * start, and starting over on a new activity. server.refuse maps an endpoint to the code the
 * server answers with. The first login reports a refusal of 7 as -2, while the saved-account login
 * passes the refused code through.
 */
package com.talsaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.altaren.yulgang.R;
import com.galdeno.TalsaRenDBHelper;
import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.quavoto.TalsaRenLemonLogout;
import com.quavoto.kakao.QuavoTo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class TalsaRenLoginTest extends SdkTestBase {

    @Test
    public void kakaoLoginRegistersSavesAccountAndNextStartUsesIt() throws Exception {
        assertFalse(TalsaRen.isLogin());
        initAndLogin();
        // The agreement dialog lists three items before the player agrees.
        assertEquals(3, ((ListView) latestDialog().findViewById(R.id.com_funapps_listview)).getAdapter().getCount());
        agreeAndWaitForPopup();
        QuavoTo.loginbuton.performClick();
        // Positive on the Kakao alert completes the login, and negative cancels it, as a later
        // test shows.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> code != Integer.MIN_VALUE);
        assertEquals(0, code);
        assertEquals("Kakao", type);
        JSONObject user = new JSONObject(data);
        String uid = user.getString("longtu_uid");
        // The token handed to the game must equal the one the server issued for that uid.
        assertEquals(server.players.get(uid).token, user.getString("longtu_token"));
        assertEquals(1, TalsaRen.db.select_lemonaccount().getCount());
        assertTrue(TalsaRen.isLogin());
        assertFalse(QuavoTo.kakao_popupWindow.isShowing());

        // next start: the saved account logs in again, no agreement, no popup
        TalsaRen.LOGIN_AUTH_TOKEN = "";
        // With the token cleared, init must log in again from the saved row without showing the
        // popup.
        initAndLogin();
        waitFor(() -> code != Integer.MIN_VALUE);
        assertEquals(0, code);
        assertEquals(uid, new JSONObject(data).getString("longtu_uid"));
        assertFalse(QuavoTo.kakao_popupWindow.isShowing());
    }

    @Test
    public void guestLogin() throws Exception {
        firstLogin(false);
        assertEquals(0, code);
        assertEquals("Guest", type);
        // A guest login reports the uuid 0 in its data.
        assertEquals("0", new JSONObject(data).getString("uuid"));
    }

    @Test
    public void cancelledKakaoLoginSavesNoAccount() throws Exception {
        initAndLogin();
        agreeAndWaitForPopup();
        QuavoTo.loginbuton.performClick();
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> code != Integer.MIN_VALUE);
        // 9001 is the cancel code, and no account row or login state may remain after it.
        assertEquals(9001, code);
        assertEquals(0, TalsaRen.db.select_lemonaccount().getCount());
        assertFalse(TalsaRen.isLogin());
    }

    @Test
    public void refusedRegisterReachesListenerOnMainThread() throws Exception {
        // Refusing register with 7 makes the first login end in -2, delivered on the main thread.
        server.refuse.put("/user/register", 7);
        firstLogin(true);
        assertEquals(-2, code);
        assertTrue(onMain);
        assertEquals(0, TalsaRen.db.select_lemonaccount().getCount());
    }

    @Test
    public void registerAnswerWithoutUserFailsLogin() throws Exception {
        // A refusal value of 0 answers register without a user, and login must then fail with -1.
        server.refuse.put("/user/register", 0);
        firstLogin(true);
        assertEquals(-1, code);
        assertEquals(0, TalsaRen.db.select_lemonaccount().getCount());
    }

    @Test
    public void savedAccountLoginReportsEveryFailure() throws Exception {
        firstLogin(true);
        TalsaRenLemonLoginCenterTwice.muserinfo = null; // a new process: no saved-account login yet
        server.refuse.put("/user/register", 7);
        nextStart();
        // Unlike the first login, the saved-account path passes the server's code 7 through
        // unchanged.
        assertEquals(7, code);
        server.refuse.put("/user/register", 0);
        nextStart();
        assertEquals(-1, code);
        server.refuse.clear();
        TalsaRen.db.delete_lemonaccount();
        // Replaces the saved row with one for another provider, which must also fail with -1.
        TalsaRen.db.insert_lemonaccount_pwd("google", "Google", "g1", "token", "0", "1");
        nextStart();
        assertEquals(-1, code);
        Shadows.shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        nextStart();
        // With no active network, the saved-account login reports -2.
        assertEquals(-2, code);
    }

    void nextStart() throws InterruptedException {
        // Clearing the token and resetting the sentinel makes each run a fresh start whose result
        // can be waited for.
        TalsaRen.LOGIN_AUTH_TOKEN = "";
        code = Integer.MIN_VALUE;
        initAndLogin();
        waitFor(() -> code != Integer.MIN_VALUE);
    }

    @Test
    public void oldAccountTableRowStillShowsLoginPopup() throws Exception {
        // A row in the older account table must not stop the agreement and the popup from
        // appearing.
        TalsaRenDBHelper.getInsatnce(activity).insert_account_pwd("kakao", "old", "pwd");
        initAndLogin();
        agreeAndWaitForPopup();
    }

    @Test
    public void loginAgainFromNewActivityShowsItsAgreementAndPopup() throws Exception {
        firstLogin(false);
        TalsaRenLemonLogout.silentlogout(activity, (c, msg) -> { });
        activity.finish();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        code = Integer.MIN_VALUE;
        initAndLogin();
        Dialog agreement = latestDialog();
        // The agreement must be built on the new activity, not on the finished one.
        assertSame(activity, ((ContextWrapper) agreement.getContext()).getBaseContext());
        agreeAndWaitForPopup();
        // The static login button must belong to the popup now shown, not to the one from the
        // first activity.
        assertSame(QuavoTo.loginbuton, QuavoTo.kakao_popupWindow.getContentView().findViewById(R.id.com_kakao_login));
        QuavoTo.guestbton.performClick();
        // On the guest alert the negative button goes ahead, ending in code 0.
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> code != Integer.MIN_VALUE);
        assertEquals(0, code);
    }
}
