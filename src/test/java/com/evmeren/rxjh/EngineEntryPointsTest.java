/*
 * Drives the static MainActivity methods that the native engine calls, plus AudioPlayer and
 * ExceptionReporter, on a 1280x720 landscape screen, and checks both what they return and what
 * comes back to the engine. Each test first brings the app up through ShellRun, to the game view
 * or the init view, then calls the entry points in the order the engine would. Results are read
 * from return values, from the engine call log that ShellRun.engine returns, from log text given
 * to ShellRun.log, and from the fake servers ShellRun holds (publisher, asserts, voiceFiles,
 * config). ShellRun.until takes a condition and a label and is used to wait for work done on other
 * threads.
 */
package com.evmeren.rxjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evmeren.modmud.AudioPlayer;

import local.stub.game.ConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

/**
 * The static methods of MainActivity that the native engine calls, driven as the engine calls
 * them, with what comes back to the engine read on the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class EngineEntryPointsTest extends ShellRun {

    @Test
    public void serverListAnnouncementAndTheirReGets() throws Exception {
        // After startup the list holds two servers, and the second is read at index 1; every
        // getter gets the flag false, as the engine passes it.
        ShellRun.startToGameView();
        assertEquals(2, MainActivity.getServerListCount(false));
        assertEquals("Server 2", MainActivity.getServerName(1, false));
        assertEquals("127.0.0.1", MainActivity.getServerAddr(1, false));
        assertEquals(1107, MainActivity.getServerPort(1, false));
        assertEquals(2, MainActivity.getServerId(1, false));
        assertEquals(1, MainActivity.getServerGroup(1, false));
        assertEquals(2, MainActivity.getServerState(1, false));
        // Index 2 is one past the end of a two-entry list: the name comes back empty, and port, id
        // and state add up to 0.
        assertEquals("", MainActivity.getServerName(2, false));
        assertEquals(0, MainActivity.getServerPort(2, false) + MainActivity.getServerId(2, false) + MainActivity.getServerState(2, false));
        assertTrue(MainActivity.getAnnouncement().startsWith("Welcome"));

        // the config server now serves other files
        File root = Files.createTempDirectory("cfg").toFile();
        // The two files go under cfg/ in a new temp root, beside each other as the config server
        // serves them.
        new File(root, "cfg").mkdirs();
        Files.write(new File(root, "cfg/serverlist").toPath(),
                "<serverlist><server id=\"7\" name=\"New\" ip=\"127.0.0.1\" port=\"2000\" group=\"2\" state=\"1\"/></serverlist>".getBytes());
        Files.write(new File(root, "cfg/announcement").toPath(), "Maintenance at 6".getBytes());
        // A second ConfigServer serves the new root, and its port goes into
        // GlobalSettings.mCfgPort, so the re-gets below go to it and not to the server ShellRun
        // started.
        ConfigServer changed = new ConfigServer(0, root);
        GlobalSettings.mCfgPort = changed.port();
        MainActivity.startReGetServerlist();
        MainActivity.startReGetAnnouncement();
        // Both done callbacks are awaited before stop(), so neither download can find the server
        // already gone.
        ShellRun.engine("onReGetServerlistDone()");
        ShellRun.engine("onReGetAnnouncementDone()");
        changed.stop();
        // One server is now listed, with port 2000 from the new XML, and the announcement is the
        // new file's text as it stands.
        assertEquals(1, MainActivity.getServerListCount(false));
        assertEquals(2000, MainActivity.getServerPort(0, false));
        assertEquals("Maintenance at 6", MainActivity.getAnnouncement());
    }

    @Test
    public void rolePayGoesToGooglePlayUnpaidBuyStoneAndJoinPub() throws Exception {
        MainActivity activity = ShellRun.startToGameView();
        // The pay string is '|'-separated key=value items: product gold100, priced 1100 KRW, for
        // 100 coins, for role 1001 with extension x.
        MainActivity.onRolePay("productId=gold100|productName=Gold|productDesc=100 gold|price=1100|coinNum=100|buyNum=1"
                + "|currency=KRW|rate=1|extension=x|gsId=s1|roleId=1001");
        ShellRun.log("MsdkProxy. PlatformPay. code=105");
        // The publisher records a pay mark whose key ends in the role id and extension (_1001_x)
        // and holds the product id as item; no credit is made for the unpaid order.
        ShellRun.until(() -> ShellRun.publisher.marks.containsKey("1_1001_x"), "pay mark", false);
        assertEquals("gold100", ShellRun.publisher.marks.get("1_1001_x").get("item"));
        assertTrue(ShellRun.publisher.credits.isEmpty());

        // After buyStone, the test expects GameView's pause log to report paying=1.
        MainActivity.buyStone(100, "seq1", 3);
        ShellRun.log("MsdkProxy buystone 100");
        activity.onPause();
        ShellRun.log("GameView pause. paying=1");
        MainActivity.joinPub("pub7", 3);
        ShellRun.log("MainActivity.JoinPub: serviceCode=pub7,zid=3");
    }

    @Test
    public void roleInfoFromEngineAndMalformedInfoStrings() throws Exception {
        ShellRun.startToGameView();
        // getRoleInfo reads the role back; its log line shows id 1001, name Hero, level 1, and
        // server id 0 with the first server's name.
        MainActivity.getRoleInfo();
        ShellRun.log("getRoleInfo: id=1001, name=Hero, level=1, serverId=0, serverName=Server 1");
        // Well-formed info strings are accepted, including an item whose value after '=' is empty.
        MainActivity.onRoleInfoChanged("level=5|vip=1");
        // a role without a guild
        MainActivity.onRoleInfoChanged("level=5|guild=");
        MainActivity.onRoleBreakPoint("Game_Start_Run", "");
        // every item must hold '='
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> MainActivity.onRoleInfoChanged("level5"));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> MainActivity.onRolePay(""));
    }

    @Test
    public void voiceRoomMicAndVoiceMessages() throws Exception {
        // The microphone reads as a sine of amplitude 8000, and each read sleeps size/8 ms, which
        // paces input at 8000 samples a second (800 samples take 100 ms), so the sleeps below set
        // how long each take lasts.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (8000 * Math.sin(i / 4.0));
                }
                try {
                    Thread.sleep(size / 8);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so that a thread being stopped still sees it.
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        ShellRun.startToGameView();
        // The room goes through enter, mic up, mic down, pause, resume and leave, and each step is
        // matched to the log line it writes.
        MainActivity.YayaChatEnterRoom("room1");
        ShellRun.log("voice onMessage \u767b\u9646\u6210\u529f");
        MainActivity.YayaStartSpeak();
        // the server's answer (MicReqRes) first: one that came after the mic down would start a capture that nothing stops
        ShellRun.log("MessageCallback.onMessage 6");
        MainActivity.YayaStopSpeak();
        ShellRun.log("micAction 0 userID:");
        MainActivity.YayaPauseLesten();
        ShellRun.log("YayaPauseLesten");
        MainActivity.YayaResumeLesten();
        ShellRun.log("YayaResumeLesten");
        MainActivity.YayaChatLeaveRoom();
        ShellRun.log("voice onMessage \u767b\u51fa\u6210\u529f");

        // a take of 1 s or more reaches the engine with its URL; a cancelled or a short one does not
        MainActivity.startVoiceRecord();
        // At 8000 samples a second, 1.5 s gives 12000 samples, half a second over the minimum.
        Thread.sleep(1500);
        MainActivity.stopVoiceRecord(false);
        String calls = ShellRun.engine("onVoiceRecordCreated(http://");
        // 21 is the length of "onVoiceRecordCreated(", so at points at the URL, which runs to the
        // first comma after it.
        int at = calls.indexOf("onVoiceRecordCreated(") + 21;
        String url = calls.substring(at, calls.indexOf(',', at));
        MainActivity.startVoiceRecord();
        Thread.sleep(1500);
        // stop(true) cancels the take; only its onRecordFinish log shows it ended, the second so
        // far.
        MainActivity.stopVoiceRecord(true);
        ShellRun.until(() -> ShadowLog.getLogs().stream().filter(l -> l.msg.equals("onRecordFinish")).count() == 2, "cancelled take", false);
        MainActivity.startVoiceRecord();
        // 300 ms is under the 1 s minimum; this take is the third onRecordFinish.
        Thread.sleep(300);
        MainActivity.stopVoiceRecord(false);
        ShellRun.until(() -> ShadowLog.getLogs().stream().filter(l -> l.msg.equals("onRecordFinish")).count() == 3, "short take", false);
        calls = ShellRun.engine("onVoiceRecordCreated(");
        // The message is the call log: the first and last index agree only when it holds a single
        // onVoiceRecordCreated(, so neither the cancelled nor the short take reached the engine.
        assertEquals(calls, calls.indexOf("onVoiceRecordCreated("), calls.lastIndexOf("onVoiceRecordCreated("));

        // played back from its URL: start and finish reach the engine
        String name = url.substring(url.lastIndexOf('/') + 1);
        // The file name is the URL's last path segment; the extractor gets a 3GPP mono 8000 Hz
        // track of 20000 µs (20 ms) at filesDir/name, holding the bytes the voice file server kept
        // under the URL's path.
        MediaFormat format = MediaFormat.createAudioFormat("audio/3gpp", 8000, 1);
        format.setLong(MediaFormat.KEY_DURATION, 20000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication().getFilesDir() + "/" + name), format,
                ShellRun.voiceFiles.files.get(new URL(url).getPath()));
        // The decoder writes ten zero bytes of output for each input byte.
        ShadowMediaCodec.addDecoder("audio/3gpp", new ShadowMediaCodec.CodecConfig(64, 320, (in, out) -> out.put(new byte[in.remaining() * 10])));
        MainActivity.playVoiceRecord(url);
        ShellRun.engine("onVoiceRecordStartPlay()");
        ShellRun.engine("onVoiceRecordFinishPlay()");
        MainActivity.stopPlayVoiceRecord();
    }

    @Test
    public void deviceBatteryNetworkClipboardAndBrightness() throws Exception {
        MainActivity activity = ShellRun.startToGameView();
        Context app = RuntimeEnvironment.getApplication();
        // Level 45 of scale 50 is 90 percent, and status 2 is
        // BatteryManager.BATTERY_STATUS_CHARGING, read as connected; the broadcast is sticky, so
        // later reads of the battery state find it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50).putExtra("status", 2));
        assertEquals(90, MainActivity.getBatteryLevel());
        assertTrue(MainActivity.getBatteryConnectState());
        ShellRun.engine("onDeviceBatteryChanged(90)");
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        ShellRun.engine("onDeviceBatteryStateChange(0)");

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi becomes the active network, and the connectivity broadcast makes the app tell the
        // engine.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShellRun.engine("onDeviceNetworkChanged()");
        assertEquals(MainActivity.NETWORK_TYPE_WIFI, MainActivity.getCurrentNetworkStatus());
        // Subtype 13 is TelephonyManager.NETWORK_TYPE_LTE and maps to NETWORK_TYPE_4G; the status
        // is read on the call, with no broadcast sent.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED));
        assertEquals(MainActivity.NETWORK_TYPE_4G, MainActivity.getCurrentNetworkStatus());

        assertTrue(MainActivity.getDeviceID().startsWith("robolectric_robolectric_15_"));
        // The device info string carries the 1280x720 screen of the mdpi qualifiers as
        // '|'-separated key=value items.
        assertTrue(activity.getDeviceInfo().contains("|screenWidth=1280|screenHeight=720|"));
        MainActivity.dumpProcessMemory("after login");
        ShellRun.log("after login-[jvm max=");

        MainActivity.copyToClipboard("guild 7");
        assertEquals("guild 7", MainActivity.pasteFromClipboard());

        MainActivity.SetScreenAutoBrightness(false);
        assertEquals(0, MainActivity.IsScreenAutoBrightness());
        // 300 is past the 0 to 255 range and ends at full window brightness 1.0; 51 gives 51/255 =
        // 0.2.
        MainActivity.SetScreenBrightness(300);
        ShellRun.until(() -> activity.getWindow().getAttributes().screenBrightness == 1.0f, "brightness", false);
        MainActivity.SetScreenBrightness(51);
        ShellRun.until(() -> activity.getWindow().getAttributes().screenBrightness == 0.2f, "brightness", false);
        // The system brightness still reads 255 while the window attribute changes.
        assertEquals(255, MainActivity.GetScreenBrightness());
    }

    @Test
    public void snapshotIsPostedToStoryAndMessageKeyReachesEngine() throws Exception {
        ShellRun.startToGameView();
        // The engine is asked to save snapshot.png in the resource folder, and the share result 0
        // comes back through KakaoShareCallback.
        MainActivity.shareScreenSnapShotAndText("My hero");
        String calls = ShellRun.engine("KakaoShareCallback(");
        assertTrue(calls, calls.contains("snapshotScreen(" + InitresView.getResDir() + "/snapshot.png)"));
        assertTrue(calls, calls.contains("KakaoShareCallback(0)"));

        // The key has to reach the engine non-empty, so an empty onGetMessageKey() must not
        // appear.
        MainActivity.tryGetMessageKey();
        calls = ShellRun.engine("onGetMessageKey(");
        assertFalse(calls, calls.contains("onGetMessageKey()"));
    }

    @Test
    public void soundEffectsKeepAtMostTheCapacity() {
        // 1600 bytes of 16-bit mono PCM at 8000 Hz are 800 samples, 0.1 s per track.
        byte[] pcm = new byte[1600];
        AudioPlayer.setCapacity(2);
        int first = AudioPlayer.play(3, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, pcm, 0, pcm.length, 1f, 1f);
        int second = AudioPlayer.play(3, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, pcm, 0, pcm.length, 1f, 1f);
        int third = AudioPlayer.play(3, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, pcm, 0, pcm.length, 1f, 1f);
        assertNotEquals(0, first);
        // Ids go up by one per play, so the third is first + 2.
        assertEquals(first + 2, third);
        // the oldest track made room for the third
        assertEquals(0, AudioPlayer.stop(first));
        // stop returns 1 for a live track and 0 for one already gone, whether it was evicted or
        // stopped before.
        assertEquals(1, AudioPlayer.stop(third));
        assertEquals(0, AudioPlayer.stop(third));
        assertEquals(1, AudioPlayer.stop(second));
    }

    @Test
    public void assertFileAndExceptionGoToTheAssertServerOfTheSettings() throws Exception {
        // An assert log and a config file left in the external files dir before start make the
        // init view upload one report.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("");
        Files.write(new File(dir, "assert.log").toPath(), "assert failed: hp >= 0".getBytes());
        Files.write(new File(dir, "config.cfg").toPath(), "server=1".getBytes());
        ShellRun.startToInitView();
        ShellRun.until(() -> ShellRun.asserts.reports.size() == 1, "assert upload", false);
        String content = ShellRun.asserts.reports.get(0).get("content");
        // The report holds the assert text, then a version line, and ends with the config file's
        // content.
        assertTrue(content, content.startsWith("assert failed: hp >= 0\nversion_1(") && content.endsWith("server=1"));
        // The assert log is deleted after it is sent, so a later start does not report it again.
        ShellRun.until(() -> !new File(dir, "assert.log").exists(), "assert file deleted", false);

        // Exception reports go to the same assert server, with the message after a ':' and
        // followed by a newline.
        ExceptionReporter.Report("lua error: nil value");
        ShellRun.until(() -> ShellRun.asserts.reports.size() == 2, "exception report", false);
        assertTrue(ShellRun.asserts.reports.get(1).get("content").contains(":lua error: nil value\n"));
    }
}
