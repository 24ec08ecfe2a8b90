// Stand-in for the Kakao game SDK (com.teltarix.KG*): login and logout with the game's own login UI.
package com.teltarix;

import android.app.Activity;

public class KGSessionForCustomUI {

    public static void login(final Activity activity, final KGIdpProfile.KGIdpCode idpCode, final KGResultCallback<Void> cb) {
        Runnable login = () -> {
            KGSession.signIn(activity, idpCode, null);
            KGSession.post(cb, KGResult.SUCCESS, "success", null);
        };
        if (idpCode == KGIdpProfile.KGIdpCode.Kakao)
            KGSession.askKakaoLogin(activity, login, cb);
        else
            login.run();
    }

    public static void logout(Activity activity, KGResultCallback<Void> cb) {
        logout(cb);
    }

    public static void logout(KGResultCallback<Void> cb) {
        KGSession.signOut();
        KGSession.post(cb, KGResult.SUCCESS, "success", null);
    }
}
