/*
 * Exercises account actions that follow a first login made through the shared base class: Kakao
 * logout, silent logout, binding a guest to Kakao, deleting the account and changing the password.
 * Each test records listener codes and clicks the confirmation dialog where the call raises one.
 * It then waits for the callback and checks session state, the saved-account tables or the
 * server's player record.
 */
package com.talsaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Looper;

import com.quavoto.TalsaRenLemonLogout;
import com.quavoto.kakao.TalsaRenKakaoCancel;
import com.quavoto.kakao.TalsaRenKakaoLogout;
import com.teltarix.KGSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TalsaRenAccountTest extends SdkTestBase {
    /**
     * Collects listener codes in call order, so a second callback would show up as an extra
     * element and fail the list comparison.
     */
    final List<Integer> results = new ArrayList<>();

    @Test
    public void logoutClearsSessionAndSavedAccountOnce() throws Exception {
        firstLogin(true);
        TalsaRenKakaoLogout.logout(activity, (c, msg) -> results.add(c));
        waitFor(() -> !results.isEmpty());
        assertEquals(List.of(0), results);
        assertFalse(TalsaRen.isLogin());
        assertFalse(KGSession.isLoggedIn());
        assertEquals(0, TalsaRen.db.select_lemonaccount().getCount());
        assertEquals(0, TalsaRen.db.select_lemonaccountTwice().getCount());
    }

    @Test
    public void silentLogoutWipesSavedAccount() throws Exception {
        firstLogin(false);
        TalsaRenLemonLogout.silentlogout(activity, (c, msg) -> results.add(c));
        // No wait precedes this check, so the test needs silentlogout to call back before it
        // returns.
        assertEquals(List.of(0), results);
        assertEquals(0, TalsaRen.db.select_lemonaccount().getCount());
    }

    @Test
    public void guestBindsToKakaoKeepingPublisherAccount() throws Exception {
        firstLogin(false);
        String uid = new JSONObject(data).getString("longtu_uid");
        // No result code takes this value, so the wait below ends only once the bind callback has
        // run.
        code = Integer.MIN_VALUE;
        TalsaRen.LemonKakaoBind(activity, (t, c, msg, d) -> {
            type = t;
            data = d;
            onMain = Looper.myLooper() == Looper.getMainLooper();
            code = c;
        });
        // The bind raises an alert, and its positive button goes ahead with binding.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> code != Integer.MIN_VALUE);
        assertEquals(0, code);
        assertEquals("Kakao", type);
        assertTrue(onMain);
        // The uid is the same after binding, which shows the guest's publisher account was kept
        // rather than replaced.
        assertEquals(uid, new JSONObject(data).getString("longtu_uid"));
    }

    @Test
    public void deleteAccountCancelsItOnServer() throws Exception {
        firstLogin(true);
        String uid = new JSONObject(data).getString("longtu_uid");
        TalsaRenKakaoCancel.kakaoCancel(activity, "", (c, msg) -> results.add(c));
        // On this alert the negative button is the one that confirms deletion.
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !results.isEmpty());
        assertEquals(List.of(0), results);
        assertTrue(server.players.get(uid).cancelledAt > 0);
        assertFalse(KGSession.isLoggedIn());
    }

    @Test
    public void passwordChangeReportsNetworkFailure() throws Exception {
        firstLogin(true);
        // With the server stopped, the change cannot reach it and must report -2.
        server.stop();
        TalsaRen.changePwd(activity, "kakao_player", "new", "old", (c, msg) -> results.add(c));
        waitFor(() -> !results.isEmpty());
        assertEquals(List.of(-2), results);
    }
}
