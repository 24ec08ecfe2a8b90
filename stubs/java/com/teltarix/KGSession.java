// Stand-in for the Kakao game SDK (com.teltarix.KG*): the sign-in session. A Kakao login asks the
// user in a dialog (cancel answers 9001); a guest login needs no dialog. Each login gets a player id
// (kept per device and identity provider) and a fresh access token; the session is kept in prefs.
package com.teltarix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class KGSession {
    static KGLocalPlayer current;
    static String accessToken;
    static Context appContext;

    static <T> void post(final KGResultCallback<T> cb, final int code, final String msg, final T content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.onResult(new KGResult<T>(code, msg, content));
            }
        });
    }

    static SharedPreferences prefs(Context ctx) {
        appContext = ctx.getApplicationContext();
        return appContext.getSharedPreferences("KGSession", Context.MODE_PRIVATE);
    }

    static boolean isKakao() {
        return current != null && current.getIdpProfile().getIdpCode() == KGIdpProfile.KGIdpCode.Kakao;
    }

    static void askKakaoLogin(Activity activity, final Runnable onLogin, final KGResultCallback<Void> cb) {
        new AlertDialog.Builder(activity).setTitle("Kakao")
                .setPositiveButton(android.R.string.ok, (d, w) -> onLogin.run())
                .setNegativeButton(android.R.string.cancel, (d, w) -> post(cb, KGResult.USER_CANCELED, "USER_CANCELED", null))
                .setCancelable(false).show();
    }

    /** Signs in: one player id per device and identity provider, a new token each time. */
    static void signIn(Context ctx, KGIdpProfile.KGIdpCode idpCode, String playerId) {
        SharedPreferences sp = prefs(ctx);
        if (playerId == null)
            playerId = sp.getString("player_" + idpCode, null);
        if (playerId == null)
            playerId = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000000L));
        String uuid = idpCode == KGIdpProfile.KGIdpCode.Kakao ? sp.getString("uuid_" + playerId, UUID.randomUUID().toString()) : "0";
        accessToken = UUID.randomUUID().toString().replace("-", "");
        sp.edit().putString("player_" + idpCode, playerId).putString("uuid_" + playerId, uuid)
                .putString("playerId", playerId).putString("idp", idpCode.name()).putString("token", accessToken).commit();
        current = new KGLocalPlayer(playerId, idpCode == KGIdpProfile.KGIdpCode.Kakao
                ? new KGKakaoProfile(uuid, "player" + playerId, "") : new KGIdpProfile(idpCode, uuid));
    }

    static void signOut() {
        current = null;
        accessToken = null;
        if (appContext != null)
            prefs(appContext).edit().remove("playerId").remove("idp").remove("token").commit();
    }

    /** Restores the saved session, if any. */
    public static void start(Activity activity, KGResultCallback<Void> cb) {
        SharedPreferences sp = prefs(activity);
        String playerId = sp.getString("playerId", null);
        if (current == null && playerId != null) {
            KGIdpProfile.KGIdpCode idp = KGIdpProfile.KGIdpCode.valueOf(sp.getString("idp", "Guest"));
            signIn(activity, idp, playerId);
        }
        post(cb, KGResult.SUCCESS, "success", null);
    }

    public static void pause(Activity activity, KGResultCallback<Void> cb) {
        post(cb, KGResult.SUCCESS, "success", null);
    }

    public static void resume(Activity activity, KGResultCallback<Void> cb) {
        post(cb, KGResult.SUCCESS, "success", null);
    }

    /** Links the signed-in guest player to a Kakao account. */
    public static void connect(final Activity activity, final KGResultCallback<Void> cb) {
        if (current == null || isKakao()) {
            post(cb, KGResult.INVALID_STATE, "INVALID_STATE", null);
            return;
        }
        askKakaoLogin(activity, () -> {
            signIn(activity, KGIdpProfile.KGIdpCode.Kakao, current.getPlayerId());
            post(cb, KGResult.SUCCESS, "success", null);
        }, cb);
    }

    public static void logout(Activity activity, KGResultCallback<Void> cb) {
        signOut();
        post(cb, KGResult.SUCCESS, "success", null);
    }

    public static boolean isLoggedIn() {
        return current != null;
    }

    public static String getAccessToken() {
        return accessToken;
    }
}
