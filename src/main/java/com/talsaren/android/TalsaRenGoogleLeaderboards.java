/*
 * Static wrappers forward Google Play Games login, logout and achievement calls to KGGoogleGames
 * and KGGoogleGamesAchievements. Each KGResult is turned into the listener's onComplete(code,
 * message): code 0 and "successful" on success, otherwise the result's own code and message. After
 * a successful login, the code looks up a stored "google" marker through UtiUtils. Only when that
 * marker is absent does it save the marker and send an af_login event with the user ID, login type
 * and user name taken from TalsaRen. This means the event is sent once for as long as the marker
 * stays stored.
 */
package com.talsaren.android;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.widget.LinearLayout;

import com.teltarix.KGGoogleGames;
import com.teltarix.KGGoogleGamesAchievements;
import com.teltarix.KGResult;
import com.teltarix.KGResultCallback;
import com.quavoto.util.UtiUtils;

import java.util.HashMap;
import java.util.Map;

public class TalsaRenGoogleLeaderboards {

    static final int RESULT_OK = 0;
    static final int RC_SIGN_IN = 9001;

    static Context contexts;
    static TalsaRen.IGoogleLoginListener googlelogins;

    static boolean mResolvingConnectionFailure = false;
    static boolean mSignInClicked = false;
    static boolean mIntentInProgress = false;
    static boolean mAutoStartSignInFlow = true;

    static String TAG = "TalsaRenGoogleLeaderboards";

    LinearLayout layout;

    /**
     * 登录
     *
     * @param googlelogin
     */
    public static void login(final Activity context, final TalsaRen.IGoogleLoginListener googlelogin) {
        KGGoogleGames.login(context, new KGResultCallback<Void>() {

            @Override
            public void onResult(KGResult<Void> result) {
                if(result.isSuccess()){
                    // The listener hears success before the marker check, so reporting the login
                    // event never delays or changes the callback.
                    googlelogin.onComplete(0, "successful");
                    String SP_KEY_FIRST_OPEN = "google";
                    // The stored value equals its key; only its presence matters, and null means
                    // no marker has been saved yet.
                    String firstOpenMark = UtiUtils.getString(context, SP_KEY_FIRST_OPEN);
                    // 首次登录时上报登录事件
                    if (firstOpenMark == null) {
                        UtiUtils.putString(context, SP_KEY_FIRST_OPEN, SP_KEY_FIRST_OPEN);
                        Map<String, Object> eventValue = new HashMap<String, Object>();
                        eventValue.put("user_id", TalsaRen.LOGIN_AUTH_USERID);
                        eventValue.put("logintype", TalsaRen.TYPE);
                        eventValue.put("user_name", TalsaRen.USERNAME);
                        TalsaRen.AfEvent(context, "af_login", eventValue);
                    }
                }else {
                    googlelogin.onComplete(result.getCode(), result.getMessage());
                }
            }
        });

    }

    /**
     * The context argument is ignored; the state comes entirely from KGGoogleGames.
     */
    public static boolean googleloginstate(Context context) {
        return KGGoogleGames.isLoggedIn();
    }


    public static void signOut(final TalsaRen.ILemonKakaologoutListener logoutListener) {
        //Kakao：logout
        KGGoogleGames.logout(new KGResultCallback<Void>() {

            @Override
            public void onResult(KGResult<Void> result) {
                if(result.isSuccess()){
                    logoutListener.onComplete(0, "successful");
                }else {
                    logoutListener.onComplete(result.getCode(), result.getMessage());
                }
            }
        });
    }

    /**
     * show the Achievement list dialog for players to view
     */
    public static void AchievementshowRequested(Activity activity) {
        // Opens the achievements view on top of the given activity.
        KGGoogleGamesAchievements.showAchievementView(activity);
    }

    public static void unlockAchievement(Activity activity, String id) {
        KGGoogleGamesAchievements.unlock(id);
    }

    public static Cursor c;

}
