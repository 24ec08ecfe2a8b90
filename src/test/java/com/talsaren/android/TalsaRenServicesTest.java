/*
 * Exercises the SDK's service calls against Robolectric shadows, the Kakao, Google and AppsFlyer
 * client classes and the publisher server. It covers push and message settings, video playback,
 * Google games, AppsFlyer events, push notifications, the person-centre web page, certificate
 * errors, notices, version checks, signed tickets and the resource download agreement. Tests that
 * need server settings call init first. Listener output is gathered as code-and-message strings in
 * results, and last reads the final element of the recorded event and notification lists.
 */
package com.talsaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Environment;
import android.webkit.SslErrorHandler;
import android.widget.VideoView;

import com.altaren.yulgang.R;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.RemoteMessage;
import com.quavoto.kakao.TalsaRenKakaoMessageSetting;
import com.quavoto.util.TalsaRenLemonVersionManage;
import com.quavoto.util.UtiUtils;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.video.TalsaRenVideoViewActivity;
import com.talsaren.android.webview.TalsaRenWebview;
import com.teltarix.KGGoogleGamesAchievements;
import com.teltarix.push.KGFirebaseMsgService;
import com.zaldano.TalsaRenTicket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** SDK calls for settings, Google games, tracking, push, pages, video, notice, version and tickets. */
@RunWith(RobolectricTestRunner.class)
public class TalsaRenServicesTest extends SdkTestBase {
    final List<String> results = new ArrayList<>();

    void init() throws InterruptedException {
        TalsaRen.init(activity, "1", "yulgang", "1.0", "local5rockskey", (errorCode, subError) -> code = errorCode);
        // Waits for 0 specifically, so any other init answer leaves the wait unmet.
        waitFor(() -> code == 0);
    }

    @Test
    public void pushAndMessageSettings() throws Exception {
        TalsaRen.LemonTapjoyOpenPush(activity);
        assertTrue(TalsaRen.lemonTapjoyPush(activity));
        TalsaRen.LemonTapjoyClosePush(activity);
        // Open and close toggle the value that lemonTapjoyPush reads back.
        assertFalse(TalsaRen.lemonTapjoyPush(activity));
        TalsaRenKakaoMessageSetting.showMsgSetting(activity);
        AlertDialog setting = latestAlert();
        // Runs pending main-thread work so the dialog's list is in place before its first item is
        // clicked.
        shadowMainLooper().idle();
        shadowOf(setting).clickOnItem(0);
        setting.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // getBoolean defaults to true, so the wait ends only once allowMessage has been stored as
        // false.
        waitFor(() -> !activity.getSharedPreferences("KGSession", 0).getBoolean("allowMessage", true));
    }

    @Test
    public void soundOffMutesVideoWhichReportsItsEnd() throws Exception {
        // Turning sound off first is what makes the video start muted below.
        TalsaRen.closevoice(activity);
        TalsaRen.lemonPlayVideo(activity, false, (c, msg) -> results.add(c + " " + msg));
        // lemonPlayVideo starts the video activity by intent, and the test builds that activity
        // from the recorded intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity video = Robolectric.buildActivity(TalsaRenVideoViewActivity.class, intent).setup().get();
        VideoView view = video.findViewById(R.id.com_kakao_video);
        // The video comes from a raw resource, so the URI ends with that resource's id.
        assertTrue(shadowOf(view).getVideoURIString().endsWith("/" + R.raw.com_lemon_video_1024));
        // The shadow media player needs media info registered for a source before prepare, here a
        // clip of 1000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("intro"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource("intro");
        mp.prepare();
        shadowOf(view).getOnPreparedListener().onPrepared(mp);
        assertEquals(0f, shadowOf(mp).getLeftVolume(), 0f);
        shadowOf(view).getOnCompletionListener().onCompletion(mp);
        // Completion reports code 0 with its message to the listener and finishes the video
        // activity.
        assertEquals(List.of("0 播放完成"), results);
        assertTrue(video.isFinishing());
        TalsaRen.openvoice(activity);
        // Turning sound back on removes the voice preference rather than storing a value.
        assertNull(UtiUtils.getString(activity, "voice"));
    }

    @Test
    public void videoWithoutListenerClosesOnEndErrorAndReturn() {
        // With no listener set, each way out must still close the activity: completion, a playback
        // error, and a restart after stop.
        TalsaRen.ilemonPlayVideoListener = null;
        Intent intent = new Intent(activity, TalsaRenVideoViewActivity.class);
        Activity video = Robolectric.buildActivity(TalsaRenVideoViewActivity.class, intent).setup().get();
        shadowOf((VideoView) video.findViewById(R.id.com_kakao_video)).getOnCompletionListener().onCompletion(null);
        assertTrue(video.isFinishing());
        video = Robolectric.buildActivity(TalsaRenVideoViewActivity.class, intent).setup().get();
        shadowOf((VideoView) video.findViewById(R.id.com_kakao_video)).getOnErrorListener().onError(null, 1, 0);
        assertTrue(video.isFinishing());
        ActivityController<TalsaRenVideoViewActivity> stopped = Robolectric.buildActivity(TalsaRenVideoViewActivity.class, intent).setup();
        stopped.pause().stop().restart();
        assertTrue(stopped.get().isFinishing());
    }

    @Test
    public void googleGamesLoginAchievementsLogout() throws Exception {
        TalsaRen.GoogleLeaderboards(activity, (c, msg) -> results.add("login " + c));
        waitFor(() -> !results.isEmpty());
        // A successful Google games login also logs an af_login event with AppsFlyer.
        assertEquals("af_login", last(AppsFlyerLib.getInstance().events).get("event"));
        assertTrue(TalsaRenGoogleLeaderboards.googleloginstate(activity));
        TalsaRen.GoogleSubmitAchievements(activity, "first_kill");
        assertTrue(KGGoogleGamesAchievements.unlocked.contains("first_kill"));
        TalsaRen.GoogleShowAchievementsRequested(activity);
        // The achievements dialog lists the id just unlocked.
        assertEquals("first_kill", latestAlert().getListView().getAdapter().getItem(0));
        TalsaRenGoogleLeaderboards.signOut((c, msg) -> results.add("logout " + c));
        waitFor(() -> results.size() == 2);
        assertEquals(List.of("login 0", "logout 0"), results);
        assertFalse(TalsaRenGoogleLeaderboards.googleloginstate(activity));
    }

    @Test
    public void appsFlyerEventCarriesAppSettings() throws Exception {
        TalsaRen.Afinit(activity.getApplication());
        TalsaRen.AfEvent(activity, "level_up", Map.of("level", 5));
        Map<String, Object> e = last(AppsFlyerLib.getInstance().events);
        assertEquals("level_up", e.get("event"));
        assertEquals(5, e.get("level"));
        // Each event gains the currency from the app's settings, KRW here, next to the game's own
        // values.
        assertEquals("KRW", e.get("af_currency"));
        // After Afinit the tracker holds the developer key from the app's settings.
        assertEquals("localAppsFlyerKey", TalsaRenAdstrack.devKey);
    }

    @Test
    public void pushMessageBecomesNotification() {
        Robolectric.setupService(KGFirebaseMsgService.class)
                .onMessageReceived(new RemoteMessage("kakao", Map.of("title", "Event", "message", "Come back")));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = last(shadowOf(nm).getAllNotifications());
        assertEquals("Event", shadowOf(n).getContentTitle());
        assertEquals("Come back", shadowOf(n).getContentText());
    }

    @Test
    public void personCentreUploadsPictureToPageThenCloses() throws Exception {
        init();
        TalsaRen.webPersonCenter(activity, (c, msg) -> results.add(c + " " + msg));
        Activity page = Robolectric.buildActivity(TalsaRenWebview.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The page exposes a JavaScript interface under this name, and the test calls its methods
        // by reflection as page script would.
        Object js = shadowOf(TalsaRenWebview.mWebView).getJavascriptInterface("_script_2_java_");
        java.lang.reflect.Method upload = js.getClass().getMethod("doUploadImage", String.class, String.class);
        // setAccessible lets the call go through even if the interface's class is not public.
        upload.setAccessible(true);
        // The upload needs mounted external storage, so that state is set before calling it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // onPicture is the script function to call when done, and me.png is the name to report
        // back.
        upload.invoke(js, "onPicture", "me.png");
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri image = Uri.parse("content://media/external/images/1");
        shadowOf(page.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // Returning a picked image starts the upload of its three bytes to the server.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        String link = server.baseUrl() + "/files/wf.png";
        // The upload ends by loading a javascript: URL that calls the named function with the
        // stored file's link and the given name.
        waitFor(() -> ("javascript:onPicture('" + link + "','me.png')").equals(shadowOf(TalsaRenWebview.mWebView).getLastLoadedUrl()));
        assertTrue(server.files.containsKey("wf.png"));
        java.lang.reflect.Method close = js.getClass().getMethod("doClose");
        close.setAccessible(true);
        close.invoke(js);
        // doClose reports code 3 with cmd_close and finishes the page.
        assertEquals(List.of("3 cmd_close"), results);
        assertTrue(page.isFinishing());
    }

    @Test
    public void certificateErrorOnPageDoesNotLoadIt() throws Exception {
        init();
        TalsaRen.webPersonCenter(activity, (c, msg) -> results.add(c + " " + msg));
        Robolectric.buildActivity(TalsaRenWebview.class, shadowOf(activity).getNextStartedActivity()).setup();
        SslErrorHandler handler = new SslErrorHandler() {
            public void proceed() {
                results.add("proceed");
            }

            public void cancel() {
                results.add("cancel");
            }
        };
        // An untrusted certificate raises an alert instead of loading the page.
        shadowOf(TalsaRenWebview.mWebView).getWebViewClient().onReceivedSslError(TalsaRenWebview.mWebView, handler,
                new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("page", "unknown", new Date(), new Date()), "https://help.publisher.example/"));
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();
        // The alert's positive button must lead to cancel alone, since a proceed would add a
        // second entry.
        assertEquals(List.of("cancel"), results);
    }

    @Test
    public void noticeFromPublisherShows() throws Exception {
        server.config.put("notice", "<b>Maintenance</b> at 5");
        init();
        TalsaRen.lemonNotice(activity);
        AlertDialog notice = latestAlert();
        // The notice is HTML from the server config, and the bold tag must not appear in the
        // message text.
        assertEquals("Maintenance at 5", shadowOf(notice).getMessage().toString());
    }

    @Test
    public void versionCheckComparesOnlyThisCallsVersions() {
        TalsaRen.ClientVersion = "1.0.1";
        TalsaRenLemonVersionManage.talsaRenVersionManage(activity, "1.0.0.5");
        TalsaRen.ClientVersion = "1.1.0";
        // 1.1.0 against 1.1 must count as equal, so again no dialog shows. Each call is judged on
        // its own pair alone.
        TalsaRenLemonVersionManage.talsaRenVersionManage(activity, "1.1");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        TalsaRenLemonVersionManage.talsaRenVersionManage(activity, "1.1.1");
        // 1.1.1 is newer than the client's 1.1.0, so the update dialog shows.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void signedTicketRequestIsAnsweredAndChecked() throws Exception {
        init();
        android.os.Bundle params = new android.os.Bundle();
        params.putString("product_id", "1");
        List<TalsaRenTicket> got = new ArrayList<>();
        // Only onComplete records anything, so an error callback would leave the wait unmet.
        TalsaRenTicket.sendTicket(TalsaRen.ADS_CONFIGURATION, params, "POST", new TalsaRen.ITicketRequestListener() {
            public void onComplete(TalsaRenTicket t) {
                got.add(t);
            }

            public void onFileNotFoundException(java.io.FileNotFoundException e) {
            }

            public void onIOException(java.io.IOException e) {
            }

            public void onJSONException(org.json.JSONException e) {
            }

            public void onMalformedURLException(java.net.MalformedURLException e) {
            }
        });
        waitFor(() -> !got.isEmpty());
        assertEquals(0, got.get(0).getCode());
        // The answer's sdata holds JSON text whose data object carries the store app id.
        assertEquals("OA00000001", new JSONObject(got.get(0).getSData()).getJSONObject("data").getString("TstoreAppId"));
    }

    @Test
    public void ticketsOfTwoPlayersAreSignedEachWithItsOwnKey() throws Exception {
        TalsaRenTicket first = new TalsaRenTicket();
        first.setUid("20001");
        // A second ticket for another player must not change the key that the first ticket signs
        // with.
        new TalsaRenTicket().setUid("20002");
        JSONObject sent = new JSONObject(first.toJson());
        String cert = TalsaRenUtil.md5("LEMONYOUR_APP_SECRET20001");
        // The key is md5 of a fixed prefix plus the uid, and the sign is md5 of that key followed
        // by the ticket_sdata JSON text.
        assertEquals(TalsaRenUtil.md5(cert + sent.getJSONObject("ticket_sdata")), sent.getString("ticket_sign"));
    }

    @Test
    public void ticketAnswerInAnotherKeyOrderReachesListener() throws Exception {
        // The ticket fields come in another key order, with an empty sign and data as an array.
        server.files.put("answer.json", "{\"ticket\":{\"ticket_sign\":\"\",\"code\":0,\"msg\":\"ok\",\"ticket_sdata\":{\"data\":[]}}}".getBytes());
        List<Object> got = new ArrayList<>();
        TalsaRenTicket.sendTicket(server.baseUrl() + "/files/answer.json", new android.os.Bundle(), "POST", new TalsaRen.ITicketRequestListener() {
            public void onComplete(TalsaRenTicket t) {
                got.add(t);
            }

            public void onFileNotFoundException(java.io.FileNotFoundException e) {
                got.add(e);
            }

            public void onIOException(java.io.IOException e) {
                got.add(e);
            }

            public void onJSONException(org.json.JSONException e) {
                got.add(e);
            }

            public void onMalformedURLException(java.net.MalformedURLException e) {
                got.add(e);
            }
        });
        waitFor(() -> !got.isEmpty());
        // got records whichever callback fires, so only a call to onJSONException passes.
        assertTrue(got.get(0) instanceof org.json.JSONException);
    }

    @Test
    public void resourceDownloadAgreement() throws Exception {
        TalsaRen.LMRecourseAgree(activity, (c, msg) -> results.add(c + " " + msg));
        // Each call raises its own alert: the first is answered with negative, the second with
        // positive.
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TalsaRen.LMRecourseAgree(activity, (c, msg) -> results.add(c + " " + msg));
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> results.size() == 2);
        // The negative answer must arrive as code 0 and the positive one as -1, in call order.
        assertEquals(List.of("0 同意", "-1 不同意"), results);
    }

    static <T> T last(List<T> list) {
        // Throws on an empty list, since index -1 is out of range.
        return list.get(list.size() - 1);
    }
}
