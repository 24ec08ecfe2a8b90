/*
 * Claims the Kakao task reward for the event id set in TalsaRenAdstrack. If that id is empty or
 * the text "null", the feature counts as off and the listener gets 0 at once without a request.
 * Otherwise it posts the game id, user id and event code, with the login token as sign. A reply
 * whose code is "200" becomes 0. Any other reply, and any transport error (-1, -2 or -3), is
 * reported as a failure.
 */
package com.quavoto.kakao;

import android.content.Context;
import android.os.Bundle;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**  Kakao 事件管理
 * 1.任务奖励
 */

public class TalsaRenKakaoEvent {
    private static final String TAG = "TalsaRenKakaoEvent";

    public static void sendReward(final Context context, final TalsaRen.ILemonKakaoSendRewardListener mkakaoSendRewardListener){
        TalsaRenLogUtil.i(TAG, "into sendReward");
        String event_id= TalsaRenAdstrack.event_id;
        // A null event_id reference would throw NullPointerException here. The literal "null" is
        // treated the same as an empty string.
        if(!event_id.equals("null")&&!event_id.equals("")){
            TalsaRenLogUtil.i(TAG, "kakao任务奖励--该功能处于开启状态");
            Bundle bundle = new Bundle();
            bundle.putString("product_id", TalsaRen.GAME_ID);
            bundle.putString("user_id", TalsaRen.LOGIN_AUTH_USERID);
            bundle.putString("event_code", event_id);
            bundle.putString("sign", TalsaRen.LOGIN_AUTH_TOKEN);
            TalsaRen.asyncRequestWithoutTicket(TalsaRen.KAKAO_REWARD_URL, bundle, "POST", new TalsaRen.IRequestWithoutTicketListener() {

                @Override
                public void onMalformedURLException(MalformedURLException ex) {
                    TalsaRenLogUtil.i(TAG, "sendReward--onMalformedURLException");
                    TalsaRenLogUtil.i(TAG, "message:" + ex.getMessage());
                    mkakaoSendRewardListener.onComplete(-1, ex.getMessage());
                }

                @Override
                public void onIOException(IOException ex) {
                    TalsaRenLogUtil.i(TAG, "sendReward--onIOException");
                    TalsaRenLogUtil.i(TAG, "message:" + ex.getMessage());
                    mkakaoSendRewardListener.onComplete(-2, ex.getMessage());
                }

                @Override
                public void onFileNotFoundException(FileNotFoundException ex) {
                    TalsaRenLogUtil.i(TAG, "sendReward--onFileNotFoundException");
                    TalsaRenLogUtil.i(TAG, "message:" + ex.getMessage());
                    mkakaoSendRewardListener.onComplete(-3, ex.getMessage());
                }

                @Override
                public void onComplete(String resp) {
                    TalsaRenLogUtil.i(TAG, "sendReward--onComplete");
                    TalsaRenLogUtil.i(TAG, "resp:" + resp);
                    // Both start as null so that a JSON parse failure still reaches the check
                    // below. Then "200".equals(null) is false and the listener gets -1 with
                    // "code=null--message=null".
                    String code = null;
                    String message = null;
                    try {
                        JSONObject json = new JSONObject(resp);
                        code = json.getString("code");
                        message = json.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        TalsaRenLogUtil.i(TAG, "sendReward--JSONException--e=" + e.getMessage());
                    }
                    if ("200".equals(code)) {
                        mkakaoSendRewardListener.onComplete(0, message);
                    } else {
                        // A reply of {"code":"500","message":"x"} gives -1 with
                        // "code=500--message=x". This is the same -1 that a malformed URL
                        // produces.
                        mkakaoSendRewardListener.onComplete(-1, "code=" + code + "--message=" + message);
                    }

                }
            });
        }else{
            TalsaRenLogUtil.i(TAG, "kakao任务奖励--该功能处于关闭状态");
            // The disabled case is reported with success code 0, so callers cannot tell it apart
            // from a granted reward by code alone.
            mkakaoSendRewardListener.onComplete(0, "kakao任务奖励--该功能处于关闭状态");
        }

    }
}
