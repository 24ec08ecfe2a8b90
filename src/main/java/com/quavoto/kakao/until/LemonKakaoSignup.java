/*
 * Builds a signed POST from the login values and TalsaRen globals and sends it to the registration
 * URL. On code 0 it posts the login popup to TalsaRen's handler, parses the reply, fills the
 * TalsaRen login fields, writes the account into two local tables and reports success; every other
 * outcome reports a negative code. The shared progress dialog from QuavoTo is dismissed on every
 * response path before the listener is called.
 */
package com.quavoto.kakao.until;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.widget.PopupWindow;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.kakao.QuavoTo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * Registers the Kakao or guest player with the game backend. The result is stored in TalsaRen
 * static fields and in the local account tables.
 */
public class LemonKakaoSignup {


    public static String user_id, access_token;
    /**
     * Replaced only on success, so the exception callbacks report the info of the last successful
     * registration, or an empty string before any.
     */
    public static JSONObject muserinfo;
    private static final String TAG = "LemonKakaoSignup";
    /**
     * The what value of the message that hands QuavoTo's popup to TalsaRen.TalsaRenHandler after a
     * successful response.
     */
    public static final int kakaoDialog = 1;
    private static Context mcontext;

    public static TalsaRen.ILemonKakaoLoginListener Kakao_Listener;
    public static PopupWindow dialog_popupWindow;



    /**
     * type is the IdP code as text, and uuid is "0" for guests. If anything in the success branch
     * throws, the listener gets -1 with the exception's message.
     */
    public static void Kakao_autoRegist(final Context context, final String type, final String user_id, final String access_token, final String uuid, final TalsaRen.ILemonKakaoLoginListener Kakao_Listener) {
        Bundle params = new Bundle();
            params.putString("mob_id", user_id);
            params.putString("access_token", access_token);
            params.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
            params.putString("expand_mark", "kakao");
            // udid falls back to the local MAC address when TalsaRen.UUID is null.
            if (TalsaRen.UUID != null) {
                params.putString("udid", TalsaRen.UUID);
            } else {
                params.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
            }
            params.putString("udid2", TalsaRen.LMGooggleID);
            params.putString("product_id", TalsaRen.GAME_ID);
            params.putString("union_id", TalsaRen.UNION_ID);
            params.putString("child_union_id", TalsaRen.UNION_SUB_ID);
            params.putString("game_code", TalsaRen.GAMECODE);
            params.putString("v", "Android3.1.7");
            // The sign is the MD5 of user_id, GAMECODE and KEY joined with no separator; for
            // user_id 42 and GAMECODE g1 it hashes 42g1 followed by KEY.
            params.putString("sign", TalsaRenUtil.md5(user_id + TalsaRen.GAMECODE + TalsaRen.KEY));
            TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, params, "POST", new TalsaRen.IRequestListener() {
                @Override
                public void onComplete(int code, String msg, String data) {
                    // Progress is dismissed before any branch, so the later dismissal on the
                    // failure branch does nothing.
                    QuavoTo.dismissProgress();
                    TalsaRenLogUtil.i(TAG,"code:" + code);
                    TalsaRenLogUtil.i(TAG,"msg:" + msg);
                    if (code == 0) {
                        // The popup message is sent before the reply is parsed, so it goes out
                        // even when parsing or the database writes below fail.
                        Message message = new Message();
                        message.what = kakaoDialog;
                        message.obj = QuavoTo.kakao_popupWindow;
                        TalsaRen.TalsaRenHandler.sendMessage(message);

                        try {
                            // getString throws when any of user_id, user_name, lockstatus or sign
                            // is missing, which lands in the catch and reports -1.
                            JSONObject jsonLogin = new JSONObject(data);
                            String longtu_uid = jsonLogin.getString("user_id");
                            String user_name = jsonLogin.getString("user_name");
                            String lockstatus=jsonLogin.getString("lockstatus");
                            String longtu_token = jsonLogin.getString("sign");
                            // These globals are set before the database writes, so they keep the
                            // new values even if a write then throws.
                            TalsaRen.LOGIN_AUTH_USERID = longtu_uid;
                            TalsaRen.LOGIN_AUTH_TOKEN = longtu_token;
                            TalsaRen.LOGIN_AUTH_DATA = data;
                            TalsaRen.USERNAME = user_name;
                            TalsaRen.TYPE = type;
                            TalsaRen.LOGIN_AUTH_USERNAME = user_name;
                            TalsaRen.LOGIN_AUTH_LOCKSTATUS = lockstatus;
                            TalsaRen.KAKAO_USERID = user_id;
                            // muserinfo carries four keys: the backend uid and sign, the Kakao
                            // player id, and uuid, which is "0" for guests.
                            muserinfo = new JSONObject();
                            muserinfo.put("longtu_uid", longtu_uid);
                            muserinfo.put("longtu_token", longtu_token);
                            muserinfo.put("kakao_id", user_id);
                            muserinfo.put("uuid", uuid);
                            TalsaRenLogUtil.i(TAG,"kakaologin onComplete!!! kakaologin message" + msg);
                            TalsaRenLogUtil.i(TAG,"用户正常登陆");
                            // A true result from isHaveLemonColumn for this uid inserts a row and
                            // a false one updates it; the else-if repeats the same query.
                            if (TalsaRen.db.isHaveLemonColumn(longtu_uid)) {
                                TalsaRenLogUtil.i(TAG,"进行插入 userid:" + longtu_uid);
                                TalsaRen.db.insert_lemonaccount_pwd("kakao", type, user_id, access_token, uuid, longtu_uid);
                            } else if (!TalsaRen.db.isHaveLemonColumn(longtu_uid)) {
                                TalsaRenLogUtil.i(TAG,"进行修改");
                                TalsaRen.db.updateLemonData("kakao", type, user_id, access_token, uuid, longtu_uid);
                            }

                            // The second table gets an insert only while select_lemonaccountTwice
                            // returns no rows; otherwise updateLemonDataTwice writes these values.
                            if(TalsaRen.db.select_lemonaccountTwice().getCount()==0){
                                TalsaRen.db.insert_lemonaccount_pwdTwice("kakao", type, user_id, access_token, uuid,longtu_uid);
                            }else{
                                TalsaRen.db.updateLemonDataTwice("kakao", type, user_id, access_token, uuid, longtu_uid);
                            }
                            // Success reports the type, code 0, the server message and muserinfo
                            // as JSON text.
                            Kakao_Listener.onComplete(type, 0, msg, muserinfo.toString());
                        } catch (Exception e) {
                            TalsaRenLogUtil.i(TAG, "asyncRequest-onComplete-Exception" + e.getMessage());
                            Kakao_Listener.onComplete(type, -1, e.getMessage(), "");
                        }
                    } else {
                        TalsaRenLogUtil.i(TAG,"登录失败");
                        QuavoTo.dismissProgress();
                        // A non-zero response code becomes -2, with the received code appended to
                        // the text in the last argument.
                        Kakao_Listener.onComplete(type, -2, msg, "拿到的code=" + String.valueOf(code));

                    }
                }

                @Override
                public void onIOException(IOException ex) {
                    QuavoTo.dismissProgress();
                    // Transport failures map to -3 for IO, -4 for file not found and -5 for a
                    // malformed URL.
                    Kakao_Listener.onComplete(type, -3,  ex.getMessage(), muserinfo == null ? "" : muserinfo.toString());
                }

                @Override
                public void onFileNotFoundException(FileNotFoundException ex) {
                    QuavoTo.dismissProgress();
                    Kakao_Listener.onComplete(type, -4,  ex.getMessage(), muserinfo == null ? "" : muserinfo.toString());
                }

                @Override
                public void onMalformedURLException(MalformedURLException ex) {
                    QuavoTo.dismissProgress();
                    Kakao_Listener.onComplete(type, -5,  ex.getMessage(), muserinfo == null ? "" : muserinfo.toString());
                }
            });

    }
}
