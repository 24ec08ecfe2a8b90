/*
 * Wraps KG SDK calls for friend lists, single invites and invitation events, and passes each
 * result to a TalsaRen listener through callbacks, never as a return value. getTeltaRixFriendslist
 * loads friend players and builds LMFriendsInfo entries in the static friendsList. It joins their
 * player IDs and sends them through Kakao_getLMID, which posts them to TalsaRen.KAKAO_GETUID_URL.
 * The JSON reply, keyed by player ID, then fills each entry's longtu id before the listener gets
 * the list. The listeners, list and ID strings are static, so overlapping calls share and
 * overwrite them.
 */
package com.quavoto.kakao;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.teltarix.KGKakaoInvitationEvent;
import com.teltarix.KGKakaoPicker;
import com.teltarix.KGKakaoProfile;
import com.teltarix.KGPlayer;
import com.teltarix.KGResult;
import com.teltarix.KGResultCallback;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.kakao.model.LMFriendsInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TalsaRenKakaoInviting {
    private static final String TAG = TalsaRenKakaoInviting.class.getSimpleName();

    private static TalsaRen.ILemonKakaoInviteListener minviteListener;
    /**
     * Set by getKakaoFriendslist and read inside its callback, so if a second call starts before
     * the first result arrives, both results go to the second call's listener.
     */
    private static TalsaRen.ILemonKakaoInviteFriendsListener minvitefriendsListener;
    /**
     * Holds only the entry being built in the friend-player loop; each pass assigns a new object
     * before adding it to friendsList.
     */
    private static LMFriendsInfo friendsInfo;
    /**
     * Static and shared: it is emptied at the start of each getTeltaRixFriendslist call, and that
     * same list object, not a copy, is handed to the listener.
     */
    private static List<LMFriendsInfo> friendsList = new ArrayList<>();
    private static TalsaRen.ILemonTeltarixListener gamefriendsListeners;
    /**
     * kakao_userid holds the most recent player ID converted in the loop, and sum_kakaoid holds
     * the comma-joined IDs sent to the server.
     */
    private static String new_friends, kakao_userid, sum_kakaoid;


    /**
     * Reports through friendsListener with one of three outcomes. On success it gives code 0, the
     * total count and the list. When the SDK succeeds but returns a null list it gives -1 with the
     * total count. On failure it gives the SDK's code and message with count 0 and a null list.
     */
    public static void getKakaoFriendslist(final Context context, final TalsaRen.ILemonKakaoInviteFriendsListener friendsListener) {

        minvitefriendsListener = friendsListener;


        KGKakaoProfile.loadInvitableFriendProfiles(0, 5000, new KGResultCallback<KGKakaoProfile.KGKakaoFriendsResponse>() {
            @Override
            public void onResult(KGResult<KGKakaoProfile.KGKakaoFriendsResponse> result) {
                Log.i(TAG, "KGKakaoProfile.loadRecommendedInvitableFriendProfiles() : " + result);

                if (result.isSuccess()) {
                    // 카카오 API 성공
                    KGKakaoProfile.KGKakaoFriendsResponse content = result.getContent(); // content에 접근합니다.
                    int totalCount = content.getTotalCount(); // 전체 친구 수를 반환합니다.
                    List<KGKakaoProfile> friendList = content.getFriendList();

                    if (friendList != null) {
                        minvitefriendsListener.oncomplete(0, "getKakaoInviteFriends--onSuccess--code=0", totalCount, friendList);
                    } else {
                        minvitefriendsListener.oncomplete(-1, "요청에 실패하였습니다. 다시 시도해 주세요.", totalCount, friendList);
                    }
                } else {
                    // 카카오 API 실패
                    minvitefriendsListener.oncomplete(result.getCode(), result.getMessage(), 0, null);
                }
            }
        });
    }


    /**
     * Resolves friend players to TalsaRen user IDs and reports to gamefriendsListener with one of
     * four outcomes. If loading players fails, it gives the SDK's code and a null list. If parsing
     * the server reply throws, it gives -1 and a null list. For a nonzero lookup code it gives -3
     * with the list, and otherwise 0 with the list.
     */
    public static void getTeltaRixFriendslist(final Context mContext, final TalsaRen.ILemonTeltarixListener gamefriendsListener) {

        gamefriendsListeners = gamefriendsListener;
        // Emptied before the SDK call so entries from an earlier call don't mix in; because the
        // list is shared, this also empties any list already handed to an earlier listener.
        friendsList.clear();

        KGPlayer.loadFriendPlayers(new KGResultCallback<List<KGPlayer>>() {
            @Override
            public void onResult(KGResult<List<KGPlayer>> result) {

                if (result.isSuccess()) {
                    final List<KGPlayer> content = result.getContent();
                    Log.i(TAG,kakao_userid+"...."+content.toString());

                    // Joins player IDs with commas: IDs 11, 22 and 33 give "11,22,33". On an empty
                    // list the loop does not run and sum_kakaoid stays empty.
                    sum_kakaoid = "";
                    for ( int i=0; i<content.size(); i++) {
                        final KGPlayer player = content.get(i);
                        // Assumes the identity-provider profile is a KGKakaoProfile; any other
                        // type throws ClassCastException inside this callback.
                        KGKakaoProfile idpProfile = (KGKakaoProfile) player.getIdpProfile();

                        friendsInfo = new LMFriendsInfo();
                        friendsInfo.setKakaoid(player.getPlayerId());
                        friendsInfo.setProfileNickname(idpProfile.getNickname());
                        friendsInfo.setProfileThumbnailImage(idpProfile.getThumbnailImageUrl());
                        friendsList.add(friendsInfo);
                        // Converted to text so it can be joined into sum_kakaoid; after the loop
                        // it holds the last player's ID.
                        kakao_userid = String.valueOf(content.get(i).getPlayerId());
                        Log.i("kakaoss", idpProfile.getNickname()+"..."+idpProfile.getThumbnailImageUrl());
                        if ( i == 0 ){
                            sum_kakaoid = kakao_userid;
                        }else {
                            sum_kakaoid = "" + sum_kakaoid + "," + kakao_userid;
                        }
                        Log.i(TAG, sum_kakaoid);
                    }

                    // Sends the joined IDs with the login user ID; the lookup reply is handled in
                    // the listener below, after the loop has filled friendsList.
                    Kakao_getLMID(mContext, TalsaRen.LOGIN_AUTH_USERID, sum_kakaoid, new TalsaRenKakaoFriends.KakaoGetUidListener() {
                        @Override
                        public void onComplete(int code, String data) {
                            TalsaRenLogUtil.i(TAG, "Kakao_getLMID-friends_info:" + data);
                            // Kakao_getLMID passes 0 whenever its request completes and -1 to -3
                            // only for request exceptions, so this branch depends on those
                            // exceptions.
                            if (code == 0) {

                                // On an empty friendsList the loop does not run and the listener
                                // gets 0 with the empty list, whatever data holds.
                                for (int i = 0; i < friendsList.size(); i++) {

                                    try {
                                        // Expects an object keyed by player ID, for example
                                        // {"11":{"user_id":"u1"}} sets entry 11's longtu id to u1.
                                        // Entries whose ID is absent, or that lack user_id, keep
                                        // no longtu id and stay in the list.
                                        JSONObject obj = new JSONObject(data);
                                        // Uses the player ID as text, the same form that was
                                        // joined into sum_kakaoid, so the keys line up.
                                        String kakaoID = String.valueOf(friendsList.get(i).getKakaoid());
                                        if ( obj.has(kakaoID) ){

                                            JSONObject obj_item = obj.getJSONObject(kakaoID);
                                            if ( obj_item.has("user_id")){
                                                String longtuid = obj_item.getString("user_id");
                                                TalsaRenLogUtil.i(TAG, "the longtu_id=" + longtuid);
                                                if( longtuid != null){
                                                    friendsList.get(i).setLongtuid(longtuid);
                                                }else{
                                                    friendsList.remove(i);
                                                }
                                            }
                                        }

                                    } catch (Exception e ) {
                                        TalsaRenLogUtil.i(TAG, "Exception:" + e.getMessage());
                                        gamefriendsListener.oncomplete(-1, "error:" +e.getMessage(), null);
                                        // Returning here stops at the first entry that fails, so
                                        // the listener is called only once, with a null list.
                                        return;
                                    }


                                }
                                gamefriendsListener.oncomplete(0, "success--code=" + code, friendsList);
                            } else {
                                gamefriendsListener.oncomplete(-3, "요청에 실패하였습니다. 다시 시도해 주세요.", friendsList);
                            }
                        }
                    });

                } else {
                    gamefriendsListener.oncomplete(result.getCode(), result.getMessage(), null);
                }
            }
        });
    }



    /**
     * Opens the SDK's single-invite flow with the given template, then reports the returned user
     * through onComplete, or the SDK's code and message through onFailure.
     */
    public static void sendKakaoSingleInviteMessage(final Activity activity, final String templateId, final TalsaRen.ILemonKakaoSingleInviteListener friendMsgListener) {
        // Left empty, so the template is sent with no arguments filled in.
        final Map<String, String> templateArgs = new LinkedHashMap<>();
        KGKakaoPicker.sendSingleInviteMessage(activity, true, templateId, templateArgs, new KGResultCallback<KGKakaoPicker.KGKakaoUser>() {
            @Override
            public void onResult(KGResult<KGKakaoPicker.KGKakaoUser> kgResult) {
                if (kgResult.isSuccess()) {
                    friendMsgListener.onComplete(kgResult.getContent());
                } else {
                    friendMsgListener.onFailure(kgResult.getCode(), kgResult.getMessage());
                }
            }
        });


    }


    /**
     * The sign is the MD5 of user_id + kakao_ids + timestamp + TalsaRen.KEY, in that order. The
     * server must build the same string, so changing the order or the fields changes the sign.
     */
    public static void Kakao_getLMID(final Context mContext, final String user_id, final String kakao_ids, final TalsaRenKakaoFriends.KakaoGetUidListener mlistener) {

        // Milliseconds since the epoch as text; the same string goes into both the timestamp param
        // and the sign, so both must come from this one value.
        String timestamp = String.valueOf(System.currentTimeMillis());

        Bundle params = new Bundle();
        params.putString("user_id", user_id);
        params.putString("product_id", TalsaRen.GAME_ID);
        params.putString("kakaouids", kakao_ids);
        params.putString("timestamp", timestamp);
        params.putString("sign", TalsaRenUtil.md5(user_id + kakao_ids + timestamp + TalsaRen.KEY));

        // Each request exception maps to its own code with the exception's message: -1 for a
        // malformed URL, -2 for I/O and -3 for file not found.
        TalsaRen.asyncRequest(TalsaRen.KAKAO_GETUID_URL, //获取userid
                params, "POST", new TalsaRen.IRequestListener() {

                    @Override
                    public void onMalformedURLException(
                            MalformedURLException e) {
                        mlistener.onComplete(-1, e.getMessage());
                    }

                    @Override
                    public void onIOException(IOException e) {
                        mlistener.onComplete(-2, e.getMessage());
                    }

                    @Override
                    public void onFileNotFoundException(FileNotFoundException e) {
                        mlistener.onComplete(-3, e.getMessage());
                    }

                    @Override
                    public void onComplete(int code, String message, String data) {
                        TalsaRenLogUtil.i(TAG, "Kakao_getLMID---code:" + code + "message:" + message + "data:" + data);
                        // The server's code and message are only logged; any completed request
                        // reaches the caller as 0 with the raw data, so the data's content decides
                        // the rest.
                        mlistener.onComplete(0, data);
                    }
                });

    }


    /**
     * Calls listener once per event with code 0 and that event's total joiner count as text. An
     * empty list calls it not at all, a null list gives -1, and an SDK failure gives the SDK's
     * code and message.
     */
    public static void kakaogameinvitation(final TalsaRen.ILemonKakaoInviteListener listener) {

        KGKakaoInvitationEvent.loadInvitationEvents(new KGResultCallback<List<KGKakaoInvitationEvent>>() {
            @Override
            public void onResult(KGResult<List<KGKakaoInvitationEvent>> result) {
                if (result.isSuccess()) {
                    final List<KGKakaoInvitationEvent> content = result.getContent();

                    if (content != null) {

                        for (KGKakaoInvitationEvent invitationEvent : content) {
                            // 초대 성공 인원 확인
                            int totalJoinerCount = invitationEvent.getTotalJoinerCount();

                            listener.oncomplete(0, String.valueOf(totalJoinerCount));
                        }
                    } else {
                        listener.oncomplete(-1, "요청에 실패하였습니다. 다시 시도해 주세요.");
                    }
                } else {
                    listener.oncomplete(result.getCode(), result.getMessage());
                }
            }

        });
    }

}
