/*
 * Opens the SDK's message-receive settings screen and only logs the outcome. The Boolean content
 * is read on success but not passed on, and the caller gets no result.
 */
package com.quavoto.kakao;

import android.app.Activity;
import android.content.Context;

import com.teltarix.KGKakaoTalkMessage;
import com.teltarix.KGResult;
import com.teltarix.KGResultCallback;
import com.talsaren.android.utils.TalsaRenLogUtil;

public class TalsaRenKakaoMessageSetting {
    private static final String TAG = TalsaRenKakaoMessageSetting.class.getSimpleName();

    /**
     * 카카오톡 메시지 수신 설정창을 Open 합니다.
     *
     * @param mContext         : context
     */
    public static void showMsgSetting(final Context mContext) {
        // mContext must be an Activity; any other Context throws ClassCastException at this cast.
        KGKakaoTalkMessage.showAllowMessageSettingView((Activity) mContext,
                new KGResultCallback<Boolean>() {
                    @Override
                    public void onResult(KGResult<Boolean> result) {
                        if (result.isSuccess()) {
                            boolean content = result.getContent();
                            TalsaRenLogUtil.i(TAG, "showMessageBlockDialog-onSuccess");
                        } else {
                            TalsaRenLogUtil.i(TAG, "showMessageBlockDialog-onFailure");
                        }
                    }
                });
    }
}
