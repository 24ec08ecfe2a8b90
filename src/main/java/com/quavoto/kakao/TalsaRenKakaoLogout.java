/*
 * Ends the SDK session and then runs TalsaRenLemonLogout.silentlogout, which gets the caller's
 * listener. logout removes two stored keys from the TrineaAndroidCommon preferences whatever the
 * SDK result. logoutforui acts only on success: it sets the user-agreement flag to false and
 * reports 0 itself. Both methods cast the context to Activity, so callers must pass an Activity.
 */
package com.quavoto.kakao;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.teltarix.KGResult;
import com.teltarix.KGResultCallback;
import com.teltarix.KGSession;
import com.teltarix.KGSessionForCustomUI;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.TalsaRenLemonLogout;
import com.quavoto.useragree.TalsaRenUserAgreeSharedPreferences;

public class TalsaRenKakaoLogout {

    /**
     * 日志的Tag
     */
    private static final String TAG = TalsaRenKakaoLogout.class.getSimpleName();


    /**
     * 카카오톡 로그아웃
     * @param context
     * @param mResponsLogoutListener
     */
    public static void logout(final Context context, final TalsaRen.ILogoutListener mResponsLogoutListener) {

        TalsaRenLogUtil.i(TAG, "into logout");
        KGSession.logout((Activity) context, new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> kgResult) {
            // This runs on every result, success or failure.
            TalsaRenLogUtil.i(TAG, "KGSession.logout: " + kgResult);
            // The dialog is started and stopped within this callback around silentlogout, so it
            // covers only the part of silentlogout that runs before it returns.
            TalsaRenProgressDialogUtil.getInstance().startProgressDialog(context);


            SharedPreferences.Editor modify_timea1 = context.getSharedPreferences("TrineaAndroidCommon", Context.MODE_PRIVATE).edit();
            modify_timea1.remove("modify_timea1");
            // commit writes synchronously, so the key is already removed when silentlogout runs.
            modify_timea1.commit();

            SharedPreferences.Editor modify_timeb2 = context.getSharedPreferences("TrineaAndroidCommon", Context.MODE_PRIVATE).edit();
            // Opens a second editor on the same preferences file to remove the other key.
            modify_timeb2.remove("modify_timeb2");
            modify_timeb2.commit();


            // silentlogout reports the result to the listener.
            TalsaRenLemonLogout.silentlogout(context, mResponsLogoutListener);
            TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
            }
        });
    }

    public static void logoutforui(final Context mContext, final TalsaRen.ILogoutListener mResponsLogoutListener) {

        TalsaRenLogUtil.i(TAG, "into logout");

        KGSessionForCustomUI.logout((Activity) mContext, new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> result) {

                if (result.isSuccess()) {

                    TalsaRenProgressDialogUtil.getInstance().startProgressDialog(mContext);
                    // Stored before silentlogout runs, so the flag is false when the local logout
                    // proceeds.
                    TalsaRenUserAgreeSharedPreferences.TalsaRenUserAgreeSetBool(mContext, false);
                    TalsaRenLemonLogout.silentlogout(mContext, mResponsLogoutListener);
                    TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                    mResponsLogoutListener.onComplete(0, "登出成功");
                } else {
                    // On failure nothing local is cleared and silentlogout is not called; the
                    // listener gets the SDK's code and message.
                    int errorCode = result.getCode();
                    mResponsLogoutListener.onComplete(errorCode, result.getMessage());
                }
                }
        });
    }




}
