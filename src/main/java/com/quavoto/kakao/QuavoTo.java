/*
 * Drives the Kakao or guest login: quavoto stores the listener and shows the user agreement
 * notice, whose completion checks the local account tables. With no saved account it shows a
 * full-screen popup. Its Kakao button, or its guest button after a confirmation dialog, shows a
 * progress dialog and calls KakaoLoginSDK; with a saved account the flow goes to the login center
 * instead. KakaoLoginSDK runs the SDK login and, on success, passes the player to LemonKakaoSignup
 * for backend registration, which dismisses the shared progress dialog. State lives in static
 * fields: the popup, its buttons, the account cursors, the progress dialog and the retry counter.
 */
package com.quavoto.kakao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.teltarix.KGIdpProfile;
import com.teltarix.KGLocalPlayer;
import com.teltarix.KGResult;
import com.teltarix.KGResultCallback;
import com.teltarix.KGSession;
import com.teltarix.KGSessionForCustomUI;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.quavoto.kakao.until.LemonKakaoSignup;
import com.quavoto.useragree.TalsaRenUserAgrees;

import org.json.JSONException;
import org.json.JSONObject;

public class QuavoTo {
    /**
     * Counts consecutive unrecognised SDK failures across calls; this class resets it only when it
     * reaches 2, not on success or on the named failure codes.
     */
    public static int loginRetryCount = 0;
    private static final String TAG = "TalsaRenKakaoLogin";
    /**
     * Created on the first popup display and reused after that; LemonKakaoSignup sends it as the
     * obj of a kakaoDialog message after a successful registration.
     */
    public static PopupWindow kakao_popupWindow;
    public static ImageButton loginbuton,guestbton;
    /**
     * Hold the two account cursors from the latest agreement callback and are replaced on each
     * call.
     */
    public static Cursor c,c_before;
    public static TalsaRen.ILemonKakaoLoginListener Kakao_Listener;
    /**
     * At most one dialog is referenced here, because showProgress dismisses the previous one
     * before creating another.
     */
    private static ProgressDialog progressDialog;


    /**
     * The listener is kept in Kakao_Listener, but the login flow below receives mListener directly
     * as a parameter.
     */
    public static void quavoto(final Context context, final TalsaRen.ILemonKakaoLoginListener mListener){
                Kakao_Listener=mListener;
                TalsaRenLogUtil.i(TAG, "此时是第一次进入游戏，先显示用户协议");
                lemongameloginkakao(context,mListener);

    }

    private static void lemongameloginkakao(final Context context, final TalsaRen.ILemonKakaoLoginListener mListener){
        TalsaRenUserAgrees.talsaRenUserAgreeNotice(context, new TalsaRen.ILemonUseragreeListener() {

            @Override
            public void onComplete(int arg0, String arg1) {
                // arg0 is only logged, so the account check below runs whatever code the agreement
                // notice reports.
                TalsaRenLogUtil.i(TAG, "lemongameloginkakao talsaRenUserAgreeNotice code:" + arg0 + " message:" + arg1);
                // Both cursors are kept in the static fields c and c_before. The popup is shown
                // whenever c is empty; otherwise a non-empty c goes to the login center.
                c = TalsaRen.db.select_lemonaccount();
                c_before= TalsaRen.db.select_account_Cursor();
                if (c.getCount() == 0) {
                    // A new view is inflated on every call, with the layout looked up by name
                    // rather than through an R constant.
                    View view = LayoutInflater.from(context).inflate(TalsaRenRhelper.getLayoutResIDByName(context,"com_talsaren_kakao_login"), null);
                    // The popup is created only on first use and takes this call's view. The two
                    // MATCH_PARENT values are width and height, and true makes it focusable.
                    if (kakao_popupWindow == null) {
                        kakao_popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    }
                    // An existing popup gets this call's fresh view, so the buttons wired below
                    // are the ones on screen.
                    kakao_popupWindow.setContentView(view);
//背景闭合
                    kakao_popupWindow.setFocusable(false);
                    kakao_popupWindow.setOutsideTouchable(false);
                    // context must be an Activity for this cast; the popup is anchored to its
                    // decor view and centred vertically with zero offsets.
                    kakao_popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);
                    // The button fields are overwritten on each call with the views of the newly
                    // inflated layout.
                    loginbuton=view.findViewById(TalsaRenRhelper.getIdResIDByName(context,"com_kakao_login"));
                    guestbton=view.findViewById(TalsaRenRhelper.getIdResIDByName(context,"kakao_guest"));
                    loginbuton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The progress dialog is shown before the SDK call and is dismissed by
                            // KakaoLoginSDK on failure or by the registration callback.
                            showProgress(context);
                            KGIdpProfile.KGIdpCode idpCode=KGIdpProfile.KGIdpCode.Kakao;
                            KakaoLoginSDK(context,idpCode,mListener);
                        }
                    });
                    guestbton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //进行游客账号的注册绑定
                            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                            StringBuilder sb = new StringBuilder();
                            // The confirmation dialog is built only when TalsaRen.LANG equals
                            // ko-kr, with its texts looked up by resource name.
                            if (TalsaRen.LANG.equals("ko-kr")) {
                                sb.append(context.getString(context.getResources().getIdentifier("ko_kr_login_diglo", "string", context.getPackageName())));
                                dialog.setTitle(context.getString(context.getResources().getIdentifier("ko_kr_downResoursetitle", "string", context.getPackageName())));
                                dialog.setMessage(sb);
                                // The positive button only closes the dialog, leaving the popup on
                                // screen.
                                dialog.setPositiveButton(context.getString(context.getResources().getIdentifier("ko_kr_downResoursecancel", "string", context.getPackageName())), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }

                                });
                                // The negative button starts the guest login, showing progress
                                // first so the SDK call runs behind it.
                                dialog.setNegativeButton(context.getString(context.getResources().getIdentifier("ko_kr_downResoursesure", "string", context.getPackageName())), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showProgress(context);
                                        KGIdpProfile.KGIdpCode idpCode=KGIdpProfile.KGIdpCode.Guest;
                                        KakaoLoginSDK(context,idpCode,mListener);
                                        dialog.dismiss();
                                    }
                                });
                                // Not cancelable, so back or outside taps cannot close it and one
                                // of the two buttons must be chosen.
                                dialog.setCancelable(false);
                                dialog.create().show();
                            }
                        }
                    });

                }else if(c.getCount()!=0&&c_before.getCount()==0){
                    TalsaRenLemonLoginCenterTwice.lemonLoginCenter(context, mListener);
                }else if(c.getCount()!=0&&c_before.getCount()!=0){
                    TalsaRenLemonLoginCenterTwice.lemonLoginCenter(context, mListener);
                }
            }
        });
    }
    /**
     * 显示进度对话框
     */
    public static void showProgress(Context mcontext) {
        // Dismissing first keeps a second call from leaving an older dialog on screen with no
        // reference to it.
        dismissProgress();
        progressDialog = new ProgressDialog(mcontext);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * 隐藏进度对话框
     */
    public static void dismissProgress() {
        // The null check makes repeated calls do nothing, and clearing the field marks that no
        // dialog is showing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }



    /**
     * context must be an Activity because it is cast for the SDK login. On success the player is
     * registered with the backend. The named failure codes map to status strings. Any other code
     * is retried once after 3 seconds and then reported as FAILURE.
     */
    public static void KakaoLoginSDK(final Context context,final KGIdpProfile.KGIdpCode idpCode, final TalsaRen.ILemonKakaoLoginListener mListener){
        TalsaRenLogUtil.i(TAG, "开始进入KakaoLoginSDK");
        KGSessionForCustomUI.login((Activity) context, idpCode, new KGResultCallback<Void>() {

            @Override
            public void onResult(KGResult<Void> result) {
                // The progress stays over the popup until the registration or a failure ends it,
                // so the popup's buttons cannot start a second login meanwhile.
                TalsaRenLogUtil.i(TAG, "KGSession.login: "+result.toString());

                if (result.isSuccess()) {
                    // The player id and the session access token become the mob_id and
                    // access_token sent for registration.
                    String playerId = KGLocalPlayer.getCurrentPlayer().getPlayerId();
                    String accessToken = KGSession.getAccessToken();
                    String uuid="";
                    KGIdpProfile idpProfile=KGLocalPlayer.getCurrentPlayer().getIdpProfile();
                    Log.i(TAG,playerId+".......sss"+idpProfile.toString());
                    // Only the Kakao IdP has its uuid read; every other code, such as Guest from
                    // the guest button, registers with uuid "0".
                    if (idpCode.equals(KGIdpProfile.KGIdpCode.Kakao)){
                        //进行接口绑定
                        Log.i(TAG,"KakaoLoginSDK kakao");
                        try {
                            // The profile's toString output is parsed as JSON; a missing uuid key
                            // makes getString throw, which dismisses progress and reports FAILURE
                            // with code -1.
                            JSONObject kakaoJsonObject=new JSONObject(idpProfile.toString());
                            uuid=kakaoJsonObject.getString("uuid");
                            Log.i(TAG," KakaoLoginSDK uuid:"+uuid);
                            LemonKakaoSignup.Kakao_autoRegist(context, idpProfile.getIdpCode()+"", playerId, accessToken, uuid, mListener);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissProgress();
                            mListener.onComplete("FAILURE", -1, "FAILURE data error", "");
                        }
                    }else{
                        //进行接口绑定
                        Log.i(TAG,"guest");
                        LemonKakaoSignup.Kakao_autoRegist(context, idpProfile.getIdpCode()+"", playerId, accessToken, "0", mListener);
                    }
                } else {
                    //error caused by network
                    if (result.getCode() == 1001) {
                        dismissProgress();
                        mListener.onComplete("NETWORK_FAILURE", result.getCode(),result.getMessage(), result.getDescription());
                    }
                    //login server connection failed
                    else if (result.getCode() == 2004) {
                        dismissProgress();
                        mListener.onComplete("SERVER_CONNECTION_FAILED", result.getCode(),result.getMessage(), result.getDescription());
                    }
                    //login session TimeOut
                    else if (result.getCode() == 2001) {
                        dismissProgress();
                        mListener.onComplete("SERVER_TIMEOUT", result.getCode(),result.getMessage(), result.getDescription());
                        //cancel login
                    } else if (result.getCode() == 9001) {
                        dismissProgress();
                        mListener.onComplete("USER_CANCELED", result.getCode(),result.getMessage(), result.getDescription());
                    }
                    else {
                        // Example: a first unrecognised failure takes the count from 0 to 1 and
                        // schedules a retry; if that retry also fails this way, the count reaches
                        // 2, is reset to 0, and FAILURE is reported.
                        loginRetryCount += 1;
                        if (loginRetryCount >= 2) {
                            loginRetryCount = 0;
                            dismissProgress();
                            mListener.onComplete("FAILURE", result.getCode(),result.getMessage(), result.getDescription());
                        } else {
                            //如果登录不成功，进行3秒后重连操作
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                public void run() {
                                    KakaoLoginSDK(context, idpCode, mListener);
                                }
                            }, 3000);
                        }
                    }
                }
            }
        });

    }



}
