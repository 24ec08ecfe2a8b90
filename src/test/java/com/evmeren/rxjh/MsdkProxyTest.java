/*
 * Calls MsdkProxy's JNI_ entry points and the OBB downloader as the engine would, against SDK
 * stubs whose static lists (friends, invitable friends, invitation events, unlocked achievements,
 * recorded events) the tests fill or read. A class-wide ConfigServer serves a temp directory as
 * the CDN for friend pictures and OBB zips; it is started once before the tests and stopped after
 * all of them. Friend data is read between a JNI_Start...Data call and its JNI_End...Data call.
 * Results are checked through return values, the engine call log, dialogs, and files written into
 * the resource folder.
 */
package com.evmeren.rxjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import com.altaren.yulgang.R;
import com.teltarix.KGGoogleGamesAchievements;
import com.teltarix.KGKakaoInvitationEvent;
import com.teltarix.KGKakaoProfile;
import com.teltarix.KGPlayer;

import local.stub.game.ConfigServer;
import local.stub.publisher.PublisherServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The MsdkProxy entry points that the native engine calls (JNI_*, the OBB download), driven as
 * the engine calls them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MsdkProxyTest extends ShellRun {
    /**
     * The temp directory that cdn serves; tests write files under it and fetch them by their path
     * under it.
     */
    static File files;
    static ConfigServer cdn;

    @BeforeClass
    public static void startCdn() throws Exception {
        files = Files.createTempDirectory("cdn").toFile();
        cdn = new ConfigServer(0, files);
    }

    @AfterClass
    public static void stopCdn() {
        cdn.stop();
    }

    @Test
    public void kakaoFriendsWithTheirPicturesAndInvites() throws Exception {
        // A 300x200 solid PNG, served by the CDN as the picture of every friend.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        new File(files, "pic").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(files, "pic/friend.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String url = "http://127.0.0.1:" + cdn.port() + "/pic/friend.png";
        // The stub SDK's static lists are reset and filled before the game starts: one Kakao game
        // friend, one invitable friend, and one invitation event with count 4.
        KGPlayer.friendPlayers.clear();
        KGPlayer.friendPlayers.add(new KGPlayer("kakao-2", new KGKakaoProfile("u2", "Friend Two", url)));
        KGKakaoProfile.invitableFriends.clear();
        KGKakaoProfile.invitableFriends.add(new KGKakaoProfile("u3", "Friend Three", url));
        KGKakaoInvitationEvent.events.clear();
        KGKakaoInvitationEvent.events.add(new KGKakaoInvitationEvent(4));
        // The publisher maps Kakao player kakao-2 to game uid 20002, the id that the friend list
        // reports.
        PublisherServer.Player friend = new PublisherServer.Player();
        friend.uid = "20002";
        friend.mobId = "kakao-2";
        friend.productId = "1";
        ShellRun.publisher.players.put(friend.uid, friend);
        ShellRun.startToGameView();

        // -1 while no friend list has been retrieved.
        assertEquals(-1, MsdkProxy.JNI_GetKFriendNum());
        MsdkProxy.JNI_StartRetrieveKakaoFriend(3, 10);
        // the engine asks until the friends are in: the user first, then the game friend
        ShellRun.until(() -> {
            // Each poll opens the data and closes it again if the count is not yet 2, so every
            // Start gets its End; on success the data stays open for the reads below until the End
            // after them.
            MsdkProxy.JNI_StartGetFriendData();
            if (MsdkProxy.JNI_GetKFriendNum() == 2) {
                return true;
            }
            MsdkProxy.JNI_EndGetFriendData();
            return false;
        }, "game friends", false);
        // Index -1 reads the user's own entry; index 1 is the game friend.
        assertEquals(MainActivity.mSDK.getUserId(), MsdkProxy.JNI_GetKFriendKakaoId(-1));
        assertEquals("20002", MsdkProxy.JNI_GetKFriendKakaoId(1));
        // The name is not returned here; it reaches the engine as KakaoName(...).
        MsdkProxy.JNI_GetKFriendName(1);
        ShellRun.engine("KakaoName(Friend Two)");
        // The picture is saved as game_<uid>.png under pic in the resource folder, scaled from
        // 300x200 to 128x128.
        String img = MsdkProxy.JNI_GetKFriendImg(1);
        assertEquals(InitresView.getResDir() + "/pic/game_20002.png", img);
        Bitmap scaled = BitmapFactory.decodeStream(new java.io.FileInputStream(img));
        assertEquals(128, scaled.getWidth());
        assertEquals(128, scaled.getHeight());
        MsdkProxy.JNI_EndGetFriendData();

        ShellRun.until(() -> {
            MsdkProxy.JNI_StartGetInvitableFriendData();
            if (MsdkProxy.JNI_GetKInvitableNum() == 1) {
                return true;
            }
            MsdkProxy.JNI_EndGetInvitableFriendData();
            return false;
        }, "invitable friends", false);
        assertEquals("u3", MsdkProxy.JNI_GetKInvitableKakaoId(0));
        MsdkProxy.JNI_GetKInvitableName(0);
        ShellRun.engine("KakaoName(Friend Three)");
        assertTrue(new File(MsdkProxy.JNI_GetKInvitableImg(0)).isFile());
        MsdkProxy.JNI_EndGetInvitableFriendData();
        MsdkProxy.JNI_KakaoInvite(0);
        ShellRun.log("MsdkProxy.InviteFriend.invite friend Friend Three");

        // -1 until the invitation events are fetched, then 4 from the stub event.
        assertEquals(-1, MsdkProxy.JNI_GetSuccessfulInviteCount());
        ShellRun.until(() -> MsdkProxy.JNI_GetSuccessfulInviteCount() == 4, "invite count", false);
        assertEquals(MainActivity.mSDK.getmKakaoId() + "_16@kakao", MsdkProxy.JNI_GetKakaoUserName());
    }

    @Test
    public void accountSwitchGoesBackToInitView() throws Exception {
        final MainActivity activity = ShellRun.startToGameView();
        // restartApp(true) is the account switch: back to the init view with login shown, and the
        // engine told exit().
        MainActivity.restartApp(true);
        ShellRun.until(() -> activity.GetGameView() == null && activity.GetInitView() != null
                && activity.findViewById(R.id.initres_login).getVisibility() == View.VISIBLE, "init view after switch", false);
        ShellRun.engine("exit()");
    }

    @Test
    public void deletedAccountGoesBackToInitView() throws Exception {
        final MainActivity activity = ShellRun.startToGameView();
        String uid = MainActivity.mSDK.getUserId();
        MsdkProxy.JNI_DeleteAccount();
        // the SDK asks to confirm: its "yes" is the negative button
        ShellRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), "confirm", false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // The publisher marks the player cancelled, and the app leaves the game for the init view.
        ShellRun.until(() -> ShellRun.publisher.players.get(uid).cancelledAt > 0 && activity.GetGameView() == null
                && activity.GetInitView() != null, "init view after delete", false);
    }

    @Test
    public void bindPushSettingsAndTerms() throws Exception {
        ShellRun.startToGameView();
        // The push flag reads back as 0 or 1.
        MsdkProxy.JNI_EnableKakaoTalkPushMessage(false);
        assertEquals(0, MsdkProxy.JNI_IsEnableKakaoTalkPushMessage());
        MsdkProxy.JNI_EnableKakaoTalkPushMessage(true);
        assertEquals(1, MsdkProxy.JNI_IsEnableKakaoTalkPushMessage());

        // Each page is dismissed so that the next wait cannot be met by the dialog still showing
        // from the step before.
        MsdkProxy.JNI_ShowKakaoPushSettings();
        ShellRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), "push settings", false);
        ShadowDialog.getLatestDialog().dismiss();
        MsdkProxy.JNI_OpenTermOfService();
        ShellRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), "terms", false);
        ShadowDialog.getLatestDialog().dismiss();

        // a Kakao account is bound already: the SDK's answer is shown
        MsdkProxy.JNI_BindKakao();
        ShellRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "INVALID_STATE".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), "bind answer", false);
    }

    @Test
    public void googleGamesSignInOutAndAchievements() throws Exception {
        ShellRun.startToGameView();
        // the login signed in to Google games too
        assertEquals(1, MsdkProxy.JNI_IsGoogleGameCenterLogin());
        // Logout and login each report 0 to the engine, and the login state follows.
        MsdkProxy.JNI_GoogleGameCenterLogout();
        ShellRun.engine("GoogleGameCenterLogoutCallback(0)");
        assertEquals(0, MsdkProxy.JNI_IsGoogleGameCenterLogin());
        MsdkProxy.JNI_GoogleGameCenterLogin();
        ShellRun.engine("GoogleGameCenterLoginCallback(0)");
        assertEquals(1, MsdkProxy.JNI_IsGoogleGameCenterLogin());

        MsdkProxy.JNI_SubmitGoogleAchievementScore("first_kill");
        ShellRun.until(() -> KGGoogleGamesAchievements.unlocked.contains("first_kill"), "achievement", false);
        // Reset, so the assert shows that JNI_ShowGoogleAchievements itself set sNewActivity.
        MainActivity.sNewActivity = false;
        MsdkProxy.JNI_ShowGoogleAchievements();
        assertTrue(MainActivity.sNewActivity);
    }

    @Test
    public void adsAndTracking() throws Exception {
        MainActivity activity = ShellRun.startToGameView();
        MsdkProxy.JNI_Show5RocksAD("daily_bonus");
        ShellRun.log("5RockADdaily_bonus");
        MsdkProxy.JNI_Report5RocksUserLevel(12);
        MsdkProxy.JNI_Report5RocksEvent("boss", "1001", "12", MainActivity.mSDK.getUserId());
        // The values are '|'-separated key=value pairs, each put into the event map next to the
        // event name.
        MsdkProxy.JNI_ReportAppsflyerEvent("level_up", "level=12|class=2");
        ShellRun.log("logEvent {");
        assertTrue(com.appsflyer.AppsFlyerLib.getInstance().events.stream().anyMatch(e -> "level_up".equals(e.get("event"))
                && "12".equals(e.get("level")) && "2".equals(e.get("class"))));
        // a pair with an empty value, and an event with no values, are reported too
        MsdkProxy.JNI_ReportAppsflyerEvent("tutorial", "step=");
        MsdkProxy.JNI_ReportAppsflyerEvent("open", "");
        assertTrue(com.appsflyer.AppsFlyerLib.getInstance().events.stream().anyMatch(e -> "tutorial".equals(e.get("event")) && "".equals(e.get("step"))));
        assertTrue(com.appsflyer.AppsFlyerLib.getInstance().events.stream().anyMatch(e -> "open".equals(e.get("event"))));

        // A background volume of 0.05 stores "voice" in the TrineaAndroidCommon preferences, and
        // 0.8 removes it.
        MsdkProxy.JNI_SetBGVolume(0.05f);
        assertEquals("voice", activity.getSharedPreferences("TrineaAndroidCommon", 0).getString("voice", null));
        MsdkProxy.JNI_SetBGVolume(0.8f);
        assertEquals(null, activity.getSharedPreferences("TrineaAndroidCommon", 0).getString("voice", null));
    }

    @Test
    public void shareAnswerReachesEngineOnTheGlThread() throws Exception {
        MainActivity activity = ShellRun.startToGameView();
        // the GL thread is busy while the SDK answers the share on its own thread (here the caller's)
        CountDownLatch busy = new CountDownLatch(1);
        // Queued onto the GL thread, this event holds that thread until the latch is released.
        activity.GetGameView().queueEvent(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
            }
        });
        MainActivity.mSDK.ShareKakaoFriendsWithPhoto(InitresView.getResDir() + "/snapshot.png", "My hero");
        // take() returns the calls since the last take; the share answer must not be among them
        // while the GL thread is held, because it is delivered on that thread.
        String early = EngineCalls.take();
        busy.countDown();
        assertFalse(early, early.contains("KakaoShareCallback("));
        // Once the thread is free, the queued answer reaches the engine.
        ShellRun.engine("KakaoShareCallback(");
    }

    @Test
    public void obbWithDirectoryEntriesUnzipsEveryFile() throws Exception {
        File zip = new File(files, "dirs.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A directory entry comes before its file; unzipping must make the folder and still
            // extract the file.
            out.putNextEntry(new ZipEntry("data/"));
            out.putNextEntry(new ZipEntry("data/main.pak"));
            out.write(new byte[1000]);
        }
        File dir = Files.createTempDirectory("obb").toFile();
        assertTrue(new ObbFileDownloader().unzipObbFile(zip.getPath(), dir.getPath()));
        assertEquals(1000, new File(dir, "data/main.pak").length());
    }

    @Test
    public void obbDownloadResumesUnzipsAndShowsProgress() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("data/main.pak"));
            // 300 KiB of seeded random bytes barely compress, so the zip stays about that size and
            // its 1000-byte head is a small part of it.
            byte[] data = new byte[300 * 1024];
            new java.util.Random(7).nextBytes(data);
            out.write(data);
        }
        new File(files, "patch/local").mkdirs();
        Files.write(new File(files, "patch/local/obb.zip").toPath(), zip.toByteArray());
        final MainActivity activity = ShellRun.startToInitView();
        // a first part is on disk already: the rest is asked for from there
        new File(InitresView.getResDir(), "obb").mkdirs();
        // The joined file comes out as the full zip only if the request picks up at byte 1000.
        Files.write(new File(InitresView.getResDir(), "obb/obb.zip").toPath(), java.util.Arrays.copyOf(zip.toByteArray(), 1000));
        final TextView text = activity.findViewById(R.id.initres_text);
        final StringBuilder shown = new StringBuilder();
        // Records every text the status view shows, because the download and unpack messages are
        // replaced before the end.
        text.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                shown.append(s).append('\n');
            }

            public void afterTextChanged(android.text.Editable s) {
            }
        });
        // Arguments are the URL, the download folder under the resource folder (obb, holding
        // obb.zip), and the folder to unzip into (res).
        MainActivity.mSDK.downloadAndUnzip("http://127.0.0.1:" + cdn.port() + "/patch/local/obb.zip", "obb", "res");
        ShellRun.until(() -> text.getText().toString().equals(activity.getString(R.string.initres_download_done)), "obb done", false);
        assertEquals(300 * 1024, new File(InitresView.getResDir(), "res/data/main.pak").length());
        assertTrue(shown.toString(), shown.indexOf("Downloading ") >= 0 && shown.indexOf("Unpacking data/main.pak") >= 0);

        // a broken zip is error 7
        byte[] broken = zip.toByteArray();
        // Zeroing bytes 1000 to 1999 corrupts the compressed data, so the unzip fails.
        java.util.Arrays.fill(broken, 1000, 2000, (byte) 0);
        Files.write(new File(files, "patch/local/broken.zip").toPath(), broken);
        MainActivity.mSDK.downloadAndUnzip("http://127.0.0.1:" + cdn.port() + "/patch/local/broken.zip", "broken", "res2");
        ShellRun.until(() -> text.getText().toString().equals(activity.getString(R.string.initres_error_download)), "error 7", false);
        // After the error, the login button is visible again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.initres_login).getVisibility());
    }
}
