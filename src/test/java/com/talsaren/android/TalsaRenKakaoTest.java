/*
 * Drives the Kakao features of a logged-in player against the publisher server and the static
 * Kakao lists: game friends mapped to publisher ids, invites, friends who play, rewards, story
 * posts, password change, and the session and lifecycle calls. Tests seed static lists such as
 * KGPlayer.friendPlayers, collect callback output as strings in results, and wait on that list's
 * size. Failure paths point a static URL at an unknown path or a served file and restore it
 * afterwards. An unknown path yields -3, and an unreadable answer yields -1.
 */
package com.talsaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.kakao.sdk.story.StoryApiClient;
import com.quavoto.kakao.TalsaRenKakaoEvent;
import com.quavoto.kakao.TalsaRenKakaoFriends;
import com.quavoto.kakao.TalsaRenKakaoInviting;
import com.quavoto.kakao.model.LMFriendsInfo;
import com.teltarix.KGKakaoInvitationEvent;
import com.teltarix.KGKakaoProfile;
import com.teltarix.KGLocalPlayer;
import com.teltarix.KGPlayer;

import local.stub.publisher.PublisherServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** What a player logged in with Kakao does: friends and invites, story, password, session. */
@RunWith(RobolectricTestRunner.class)
public class TalsaRenKakaoTest extends SdkTestBase {
    final List<String> results = new ArrayList<>();

    /**
     * Kakao first login, which every test here starts from and needs to succeed.
     */
    void login() throws Exception {
        firstLogin(true);
        assertEquals(0, code);
    }

    /** A Kakao friend who plays, known to the publisher as uid 777; the game's friend list. */
    List<LMFriendsInfo> gameFriends() throws Exception {
        PublisherServer.Player friend = new PublisherServer.Player();
        friend.uid = "777";
        // mobId must equal the Kakao player id seeded below, so that the lookup maps that player
        // to uid 777.
        friend.mobId = "4242";
        friend.productId = "1";
        server.players.put(friend.uid, friend);
        // The list is static, so entries left by earlier tests are cleared to keep the answer to
        // this one friend.
        KGPlayer.friendPlayers.clear();
        KGPlayer.friendPlayers.add(new KGPlayer("4242", new KGKakaoProfile("u1", "Mina", "")));
        List<List<LMFriendsInfo>> got = new ArrayList<>();
        TalsaRenKakaoInviting.getTeltaRixFriendslist(activity, (c, msg, list) -> {
            // code is set before got grows, so once the wait ends code already holds this call's
            // result.
            code = c;
            got.add(list);
        });
        waitFor(() -> !got.isEmpty());
        return got.get(0);
    }

    @Test
    public void gameFriendsGetPublisherIdsAndInvitesGo() throws Exception {
        login();
        List<LMFriendsInfo> friends = gameFriends();
        assertEquals("777", friends.get(0).getLongtuid());
        assertEquals("Mina", friends.get(0).getProfileNickname());

        KGKakaoProfile.invitableFriends.clear();
        KGKakaoProfile.invitableFriends.add(new KGKakaoProfile("u2", "Joon", ""));
        // Each entry reads code:total:first nickname. With the one invitable friend seeded above,
        // this gives 0:1:Joon.
        TalsaRenKakaoInviting.getKakaoFriendslist(activity, (c, msg, total, list) -> results.add(c + ":" + total + ":" + list.get(0).getNickname()));
        TalsaRenKakaoInviting.sendKakaoSingleInviteMessage(activity, "invite", new TalsaRen.ILemonKakaoSingleInviteListener() {
            public void onComplete(com.teltarix.KGKakaoPicker.KGKakaoUser user) {
                results.add(String.valueOf(user));
            }

            public void onFailure(int c, String msg) {
                results.add("fail " + c);
            }
        });
        // Picks the first friend in the invite picker, which completes the single invite.
        Shadows.shadowOf(latestAlert()).clickOnItem(0);
        KGKakaoInvitationEvent.events.clear();
        KGKakaoInvitationEvent.events.add(new KGKakaoInvitationEvent(3));
        TalsaRenKakaoInviting.kakaogameinvitation((c, count) -> results.add("joined " + count));
        // The three entries must come in this order: the friend list, the invited user, then the
        // joined count of 3 from the seeded event.
        waitFor(() -> results.size() == 3);
        assertEquals(List.of("0:1:Joon", "KGKakaoUser{Joon}", "joined 3"), results);
    }

    @Test
    public void friendsRetriedAfterFailedLookupComeOnce() throws Exception {
        login();
        String url = TalsaRen.KAKAO_GETUID_URL;
        TalsaRen.KAKAO_GETUID_URL = server.baseUrl() + "/gone";
        gameFriends();
        assertEquals(-3, code);
        server.files.put("bad", "oops".getBytes());
        TalsaRen.KAKAO_GETUID_URL = server.baseUrl() + "/files/bad";
        gameFriends();
        // Leaves time for a late second callback, which would overwrite code, before code is read.
        Thread.sleep(100);
        assertEquals(-1, code);
        TalsaRen.KAKAO_GETUID_URL = url;
        // With the real URL restored the list holds exactly one friend, so the failed attempts
        // left nothing behind.
        assertEquals(1, gameFriends().size());
        assertEquals(0, code);
    }

    @Test
    public void friendsWhoPlayAreThisAnswersOnly() throws Exception {
        login();
        gameFriends();
        rightFriends("777");
        rightFriends("999");
        server.refuse.put("/kakao/friends", 5);
        rightFriends("777");
        String url = TalsaRen.KAKAO_FRIENDS_LIST_URL;
        server.files.put("odd", "{\"code\":0,\"data\":{\"777\":\"x\"}}".getBytes());
        TalsaRen.KAKAO_FRIENDS_LIST_URL = server.baseUrl() + "/files/odd";
        rightFriends("777");
        TalsaRen.KAKAO_FRIENDS_LIST_URL = url;
        // In order: the known uid comes back, and the unknown uid 999 gives an empty message. A
        // refusal passes its code 5 through, and the answer with the odd data shape ends in -1.
        assertEquals(List.of("0 777", "0 ", "5 refused"), results.subList(0, 3));
        assertTrue(results.get(3).startsWith("-1 "));
    }

    /**
     * Records the size before the call and waits for exactly one new entry, so each call's answer
     * lands at a known index.
     */
    void rightFriends(String uids) throws InterruptedException {
        int n = results.size();
        TalsaRenKakaoFriends.getRightFriendsList(activity, uids, (c, msg) -> results.add(c + " " + msg));
        waitFor(() -> results.size() == n + 1);
    }

    @Test
    public void rewardFailureReachesListener() throws Exception {
        login();
        TalsaRenKakaoEvent.sendReward(activity, (c, msg) -> results.add(c + " " + msg));
        waitFor(() -> results.size() == 1);
        String url = TalsaRen.KAKAO_REWARD_URL;
        TalsaRen.KAKAO_REWARD_URL = server.baseUrl() + "/gone";
        TalsaRenKakaoEvent.sendReward(activity, (c, msg) -> results.add(c + " " + msg));
        waitFor(() -> results.size() == 2);
        TalsaRen.KAKAO_REWARD_URL = url;
        assertEquals("0 rewarded", results.get(0));
        assertTrue(results.get(1).startsWith("-3 "));
    }

    @Test
    public void storyPostsTextAndPhoto() throws Exception {
        login();
        TalsaRen.IShearAccountListener l = (c, msg) -> results.add(c + " " + msg);
        // These calls report before returning, since results is read below without any wait.
        TalsaRen.isKakaoStoryUser(l);
        TalsaRen.postStory("hello", l);
        File photo = File.createTempFile("shot", ".png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        TalsaRen.postCustomStory(photo.getPath(), "my sword", l);
        // A path with no file behind it must fail with code 1 and add no post, so the photo post
        // stays last in the list.
        TalsaRen.postCustomStory(photo.getPath() + ".gone", "lost", l);
        assertEquals(List.of("0 true", "0 success", "0 success"), results.subList(0, 3));
        assertTrue(results.get(3).startsWith("1 "));
        List<String> posts = StoryApiClient.getInstance().posts;
        // The story client records the text followed by the uploaded file's name in brackets.
        assertEquals("my sword [story/" + photo.getName() + "]", posts.get(posts.size() - 1));
    }

    @Test
    public void changePwdChecksOldPassword() throws Exception {
        login();
        // Arguments are the username, the new password and the old password. An empty old password
        // is accepted for this player.
        TalsaRen.changePwd(activity, TalsaRen.LOGIN_AUTH_USERNAME, "secret", "", (c, msg) -> results.add(c + " " + msg));
        waitFor(() -> results.size() == 1);
        TalsaRen.changePwd(activity, TalsaRen.LOGIN_AUTH_USERNAME, "other", "wrong", (c, msg) -> results.add(c + " " + msg));
        waitFor(() -> results.size() == 2);
        // The second change fails with code 2, which leaves the stored password at the value set
        // by the first change.
        assertEquals(List.of("0 password changed", "2 old password wrong"), results);
        assertEquals("secret", server.players.get(TalsaRen.LOGIN_AUTH_USERID).password);
    }

    @Test
    public void sessionAndLifecycleCalls() throws Exception {
        login();
        TalsaRen.ILemonKakaoonstartListener l = (c, msg) -> results.add(c + " " + msg);
        TalsaRen.lemonSDKonstart(activity, l);
        TalsaRen.lemonSDKonPause(activity, l);
        TalsaRen.lemonSDKonResume(activity, l);
        TalsaRen.lemonSDKonStop(activity);
        TalsaRen.lemonSDKonRestart(activity);
        TalsaRen.LemonKakaoSession((c, t) -> results.add(c + " session " + t));
        waitFor(() -> results.size() == 4);
        // The session answer, code 1 with 0 as its second value, comes ahead of the three
        // lifecycle answers of 200.
        assertEquals(List.of("1 session 0", "200 Success", "200 Success", "200 Success"), results);
        // After these calls the preferences hold the current player's id under playerId.
        assertEquals(KGLocalPlayer.getCurrentPlayer().getPlayerId(), activity.getSharedPreferences("TalsaRenPreferences", 0).getString("playerId", null));
        TalsaRen.lemonSDKonDestory(activity);
        // Destroy clears the static database handle, so TalsaRen.db cannot be used after it.
        assertNull(TalsaRen.db);
    }
}
