/*
 * Runs Kakao account withdrawal in three steps. kakaoCancel stores the context, game code and a
 * wrapped listener in static fields, then posts a confirmation dialog to the main thread.
 * Confirming logs out of the Kakao session, and only a successful logout sends the cancel request
 * to the server. Every outcome reaches the caller on the main looper as an int code and a message:
 * the server's parsed code on a reply, -1 for a malformed URL, -2 for I/O errors, and -3 for a
 * missing resource, a failed logout or an unreadable reply. The state is static, so a second call
 * before the first finishes replaces the game code, context and listener used by both.
 */
package com.quavoto.kakao;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.teltarix.KGResult;
import com.teltarix.KGResultCallback;
import com.teltarix.KGSessionForCustomUI;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.MD5Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class TalsaRenKakaoCancel {
    private static final String TAG = "TalsaRenKakaoCancel";
    private static String mGameCode ;//游戏自定义code
    private static Handler mHandler; // 主线程Handler
    public static final int kakaoCancelDialog = 1 ;
    public static TalsaRen.ILemonKakaoCancelListener mkakaoCancelListener;
    public static Context mcontext;

    /**
     * kakao注销
     *
     * @param gameCode
     */
    public static void kakaoCancel(final Context context ,final String gameCode, TalsaRen.ILemonKakaoCancelListener kakaoCancelListener) {
        mGameCode = gameCode;//游戏自定义code
        mcontext=context;
        // Results come from the request thread; the game shows dialogs in them, so they go to the main looper
        mkakaoCancelListener=(code, msg) -> new Handler(Looper.getMainLooper()).post(() -> kakaoCancelListener.onComplete(code, msg));
        // The main-thread Handler is created on the first call and reused afterwards.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showDialogTip();
            }
        });
    }

    /**
     * 显示注销确认对话框
     */
    private static void  showDialogTip(){
        // mcontext must be able to host a dialog, such as an Activity. setCancelable(false) means
        // the user must press one of the two buttons.
        new AlertDialog.Builder(mcontext)
                .setMessage("회원 탈퇴 유예 기간은 7일입니다\n7일 내 게임에 접속하면 취소가 가능하며, 7일 후에는\n모든 정보가 완전히 삭제되어 복구가 불가합니다.\n또한 7일 이전까지는 실제 탈퇴가 아니므로, \n카카오톡 메시지를 받을 수 있습니다. 정말 탈퇴하시겠습니까？")
                .setCancelable(false)
                .setPositiveButton("아니오", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();
                        return;
                    }
                })
                .setNegativeButton("네", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        kakaoLogout();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private static void kakaoLogout() {
        TalsaRenLogUtil.i(TAG, "kakaoLogout start ");
        KGSessionForCustomUI.logout(new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> kgResult) {
                // The server request is sent only after the Kakao logout succeeds. A failed logout
                // is reported as -3 with the SDK message, the same code used for a missing
                // resource.
                if (kgResult.isSuccess()) {
                    doCancel();
                } else {
                    mkakaoCancelListener.onComplete(-3 , kgResult.getMessage());
                }
            }
        });
    }

    private static void doCancel(){
        TalsaRenLogUtil.i(TAG, "into kakaoUncancel!");
        Bundle bundle = new Bundle();
        bundle.putString("userId", TalsaRen.LOGIN_AUTH_USERID);
        bundle.putString("product_id", TalsaRen.GAME_ID);
        // The signature is the MD5 of KAKAO_USERID, the game code and KEY concatenated in that
        // order. Changing the order or any part changes the digest.
        bundle.putString("sign", MD5Util.GetMD5Code(TalsaRen.KAKAO_USERID + mGameCode + TalsaRen.KEY));
        bundle.putString("gameCode", mGameCode);//游戏自定义code
        bundle.putString("token", TalsaRen.LOGIN_AUTH_TOKEN);
        bundle.putString("mob_id", TalsaRen.KAKAO_USERID);
        // This is the Kakao path, so appleAuth is "0" and the Apple-specific fields are sent
        // empty.
        bundle.putString("appleAuth", "0");
        bundle.putString("identityToken", "");//身份token
        bundle.putString("appleUserId", "");
        bundle.putString("authorizationCode", "");//用户授权code
        TalsaRen.asyncRequestWithoutTicket(TalsaRen.KAKAO_CANCEL_URL, bundle, "POST", new TalsaRen.IRequestWithoutTicketListener() {

            @Override
            public void onMalformedURLException(MalformedURLException ex) {
                mkakaoCancelListener.onComplete(-1 , ex.getMessage());
            }

            @Override
            public void onIOException(IOException ex) {
                mkakaoCancelListener.onComplete(-2 , ex.getMessage());
            }

            @Override
            public void onFileNotFoundException(FileNotFoundException ex) {
                mkakaoCancelListener.onComplete(-3 , ex.getMessage());
            }

            @Override
            public void onComplete(String response) {
                TalsaRenLogUtil.i(TAG, "kakaoUncancel--onComplete response：" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // If "code" or "message" is missing, getString throws and the outer catch
                    // reports -3.
                    String code = obj.getString("code");
                    String message = obj.getString("message");
                    try {
                        // A numeric code is passed through unchanged, so a reply with code "200"
                        // gives 200. A non-numeric code throws NumberFormatException, which is
                        // reported as -3.
                        int statusCode = Integer.parseInt(code);
                        mkakaoCancelListener.onComplete(statusCode , message);
                    } catch (Exception e){
                        mkakaoCancelListener.onComplete(-3 , e.getMessage());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mkakaoCancelListener.onComplete(-3 , e.getMessage());
                }
            }
        });
    }
}
