/*
 * Opens a Kakao game session on an Activity and turns the result into a Lemon account binding. On
 * success it reads the current player's id, the session access token and the identity-provider
 * profile, takes "uuid" from the profile's JSON text, and passes all of these with the caller's
 * listener to LemonKakaoSignup.Kakao_autoRegist, which then reports the outcome. On failure it
 * maps the SDK's numeric result code to a status label and calls the listener directly. The public
 * method only forwards to KakaoLoginSDK.
 */
package com.quavoto.authorization;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.teltarix.KGIdpProfile;
import com.teltarix.KGLocalPlayer;
import com.teltarix.KGResult;
import com.teltarix.KGResultCallback;
import com.teltarix.KGSession;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.kakao.until.LemonKakaoSignup;

import org.json.JSONException;
import org.json.JSONObject;

public class TalsaRenLemonBindAccount {

    private static final String TAG = "TalsaRenLemonLoginCenterBindaccount";
    private static ProgressDialog progressDialog; // 加载进度条

    /**
     * kakao登录Bindaccount
     *
     * @param context
     * @param lemonbindListener
     */
    public static void TalsaRenLemonBindAccount(final Context context , final TalsaRen.ILemonKakaoLoginListener lemonbindListener ){
        KakaoLoginSDK(context,lemonbindListener);
    }

    public static void KakaoLoginSDK(final Context context, final TalsaRen.ILemonKakaoLoginListener lemonbindListener ){
        TalsaRenLogUtil.i(TAG, "开始进入KakaoLoginSDK");
        // The cast needs an Activity; any other Context throws ClassCastException here, before the
        // SDK is reached.
        KGSession.connect((Activity) context, new KGResultCallback<Void> () {
            /**
             * Called when login is finished.
             */
            @Override
            public void onResult(KGResult<Void> result) {
                if (result.isSuccess()) {
                    String playerId = KGLocalPlayer.getCurrentPlayer().getPlayerId();
                    String accessToken = KGSession.getAccessToken();
                    KGIdpProfile kgIdpProfile = KGLocalPlayer.getCurrentPlayer().getIdpProfile();
                    Log.i(TAG,  playerId+"......."+kgIdpProfile.toString());
                    try {
                        // The profile's toString output is parsed as JSON; if it is not JSON or
                        // has no "uuid" key, the catch below reports "FAILURE" with code -1 and an
                        // empty description.
                        JSONObject kgIdpjson = new JSONObject(kgIdpProfile.toString());
                        String uuid = kgIdpjson.getString("uuid");
                        Log.i(TAG, uuid);
                        // The idp code is turned into a string by concatenating it with "". The
                        // listener is not called in this branch; the result comes from
                        // Kakao_autoRegist.
                        LemonKakaoSignup.Kakao_autoRegist(context, kgIdpProfile.getIdpCode() + "", playerId, accessToken, uuid,lemonbindListener);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        lemonbindListener.onComplete("FAILURE", -1, "FAILURE data error", "");
                    }
                }else {
                    // Each listed SDK code gets its own label, with the original code, message and
                    // description passed through. For example 9001 gives "USER_CANCELED". Any code
                    // not listed falls to "FAILURE" and keeps its numeric code.
                    if(result.getCode()==4000) {
                        lemonbindListener.onComplete("INVALID_PARAMETER",result.getCode(),result.getMessage(),result.getDescription());
                    }else if(result.getCode()==3002) {
                        lemonbindListener.onComplete("NOT_AUTHORIZED",result.getCode(),result.getMessage(),result.getDescription());
                    } else if(result.getCode()==4002) {
                        lemonbindListener.onComplete("INVALID_STATE",result.getCode(),result.getMessage(),result.getDescription());
                    }else if(result.getCode()==406) {
                        lemonbindListener.onComplete("ALREADY_USED_IDP_ACCOUNT",result.getCode(),result.getMessage(),result.getDescription());
                    }else if(result.getCode()==1001) {
                        lemonbindListener.onComplete("NETWORK_FAILURE",result.getCode(),result.getMessage(),result.getDescription());
                    }else if(result.getCode()==2004) {
                        lemonbindListener.onComplete("SERVER_CONNECTION_FAILED",result.getCode(),result.getMessage(),result.getDescription());
                    }else if(result.getCode()==2001) {
                        lemonbindListener.onComplete("SERVER_TIMEOUT",result.getCode(),result.getMessage(),result.getDescription());
                    }else if(result.getCode()==9001) {
                        lemonbindListener.onComplete("USER_CANCELED",result.getCode(),result.getMessage(),result.getDescription());
                    }else {
                        lemonbindListener.onComplete("FAILURE",result.getCode(),result.getMessage(),result.getDescription());
                    }
                }
            }
        });
    }
}
