/*
 * Two signed POST calls to the Lemon backend about Kakao friends, each reporting an int code and a
 * string to its own listener. Kakao_getLMID sends the user id and Kakao uids with a timestamped
 * MD5 signature and returns the raw data. getRightFriendsList sends uids with the login token as
 * sign, then turns the reply's object of user records into a comma-separated user_id list.
 * Listeners, the id list and the joined string are static, so overlapping calls to the same method
 * share them, and each result goes to the most recently stored listener.
 */
package com.quavoto.kakao;

import android.content.Context;
import android.os.Bundle;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.kakao.model.LMFriendsInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**kakao好友信息
 * 1.uid获取
 * 2.开通lemon服务的好友获取
 */
public class TalsaRenKakaoFriends {
    private static final String TAG = "TalsaRenKakaoFriends";
    private static String kakao_userid; //kakaoid
    private static String sum_kakaoid; //总kakaoid
    private static String new_friends; //游戏内部好友列表
    private static List<String> userid_list = new ArrayList<String>();
    private static List<LMFriendsInfo> friendsList  = new ArrayList<LMFriendsInfo>();
    private static TalsaRen.ILemonKakaoFriendsListener mfriendsListener;
    public static KakaoGetUidListener mgetUidListener; //获取LM账号
    public static KakaoGetRightFriendsListener mgetRightFriendsListener; //获取开通服务的好友
    /**
     * 获取LM账号
     *
     * @param context
     * @param userid
     * @param kakaouids
     * @param getUidListener
     */
    public static void Kakao_getLMID(final Context context, final String userid,String kakaouids, KakaoGetUidListener getUidListener){
        mgetUidListener=getUidListener;
        // Milliseconds since the epoch go into both the body and the signature, so each request's
        // sign differs.
        String send_time = String.valueOf(System.currentTimeMillis());
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userid);
        bundle.putString("product_id", TalsaRen.GAME_ID);
        bundle.putString("kakaouids", kakaouids);
        bundle.putString("timestamp", send_time);
        // The signature is the MD5 of userid, kakaouids, the timestamp and KEY concatenated in
        // that order.
        bundle.putString("sign", TalsaRenUtil.md5(userid + kakaouids + send_time + TalsaRen.KEY));
        TalsaRen.asyncRequest(TalsaRen.KAKAO_GETUID_URL, bundle, "POST", new TalsaRen.IRequestListener() {


            @Override
            public void onMalformedURLException(MalformedURLException ex) {
                mgetUidListener.onComplete(-1, ex.getMessage());
            }

            @Override
            public void onIOException(IOException ex) {
                mgetUidListener.onComplete(-2, ex.getMessage());
            }

            @Override
            public void onFileNotFoundException(FileNotFoundException ex) {
                mgetUidListener.onComplete(-3, ex.getMessage());
            }

            @Override
            public void onComplete(int code, String message, String data) {
                TalsaRenLogUtil.i(TAG, "Kakao_getLMID---code:" + code + "message:" + message + "data:" + data);
                // The server's code and message are only logged. This path always reports 0 with
                // the raw data string, even when the server code is not 0.
                mgetUidListener.onComplete(0, data);
            }
        });
    }
    /**
     * Reports 0 with data on a reply, or -1, -2 or -3 with the exception message for a malformed
     * URL, an I/O error or a missing resource.
     */
    public interface KakaoGetUidListener {
        void onComplete(int code, String message);
    }

    /**
     * 开通kakao服务的好友接口
     * @param context
     * @param gamefriends
     */
    public static void getRightFriendsList(Context context, final String gamefriends ,KakaoGetRightFriendsListener getRightFriendsListener){
        mgetRightFriendsListener=getRightFriendsListener;
        Bundle bundle = new Bundle();
        bundle.putString("user_id", TalsaRen.LOGIN_AUTH_USERID);
        bundle.putString("uids", gamefriends);
        bundle.putString("sign",TalsaRen.LOGIN_AUTH_TOKEN );
        TalsaRen.asyncRequest(TalsaRen.KAKAO_FRIENDS_LIST_URL, bundle, "POST", new TalsaRen.IRequestListener() {

            @Override
            public void onMalformedURLException(MalformedURLException ex) {
                mgetRightFriendsListener.onComplete(-1, ex.getMessage());
            }

            @Override
            public void onIOException(IOException ex) {
                mgetRightFriendsListener.onComplete(-2, ex.getMessage());
            }

            @Override
            public void onFileNotFoundException(FileNotFoundException ex) {
                mgetRightFriendsListener.onComplete(-3, ex.getMessage());
            }

            @Override
            public void onComplete(int code, String message, String data) {
                TalsaRenLogUtil.i(TAG, "getRightFriendsList---code:" + code + "message:" + message + "data:" + data);
                // lemon后台返回code为0为成功
                if (code == 0) {
                    JSONObject dict = null;
                    JSONObject temp = new JSONObject();
                    // The shared list and the joined string are reset before each parse so that
                    // ids from an earlier call are not carried over.
                    userid_list.clear();
                    new_friends = "";
                    try {
                        dict = new JSONObject(data);
                        Iterator it = dict.keys();
                        TalsaRenLogUtil.i(TAG, "data_ob:" + dict.toString());
                        TalsaRenLogUtil.i(TAG, "it:" + it);
                        String userid;
                        while (it.hasNext()) {
                            String key = (String) it.next();
                            // Each value must be a JSON object with a "user_id" string. A wrong
                            // type or a missing key throws, the catch reports -1, and the method
                            // returns early. Ids are collected in the order dict.keys() yields
                            // them.
                            temp =  (JSONObject) dict.get(key);
                            userid =temp.getString("user_id");
                            userid_list.add(userid);
                        }

                        // For example, {"a":{"user_id":"11"},"b":{"user_id":"22"}} yields "11,22".
                        // An empty object yields "" with code 0.
                        for (int i = 0; i < userid_list.size(); i++) {
                            if(i == 0){
                                new_friends = userid_list.get(i);
                            }else{
                                new_friends = new_friends + "," + userid_list.get(i);
                            }
                        }
                        TalsaRenLogUtil.i(TAG, "new_friends:"+new_friends);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mgetRightFriendsListener.onComplete(-1, e.getMessage());
                        return;
                    }
                }
                // On code 0 the joined id list is sent. For any other code, the server's code and
                // message pass through unchanged.
                mgetRightFriendsListener.onComplete(code, code == 0 ? new_friends : message);
            }

        });
    }

    public interface KakaoGetRightFriendsListener {
        void onComplete(int code, String message);
    }
}
