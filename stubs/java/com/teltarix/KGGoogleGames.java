// Stand-in for the Kakao game SDK (com.teltarix.KG*): sign-in to Google Play Games.
package com.teltarix;

import android.app.Activity;

public class KGGoogleGames {
    static boolean loggedIn;

    public static void login(Activity activity, KGResultCallback<Void> cb) {
        loggedIn = true;
        KGSession.post(cb, KGResult.SUCCESS, "success", null);
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static void logout(KGResultCallback<Void> cb) {
        loggedIn = false;
        KGSession.post(cb, KGResult.SUCCESS, "success", null);
    }
}
