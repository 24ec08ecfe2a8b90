/*
 * Exercises the two JavaScript bridges QuadaTraLib installs on a WebView, "voiceLib" and the
 * version 1 "voiceLibV1", by calling their interface objects directly. PageView records each
 * script the bridges evaluate instead of running it. await runs main-looper tasks while scanning
 * those scripts for a callback name and a piece of JSON text. A voice server, a file server and a
 * version 1 server with an index URL run for the whole class, and ServerConfig is pointed at them
 * before each test. Version 1 tests add a TroopClient to check what reaches the other member.
 */
package com.quadatra.voice.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaFormat;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.quadatra.voice.lib.bridge.WebViewBridge;
import com.quadatra.voice.lib.config.ServerConfig;
import com.quadatra.voice.lib.model.WebviewParam;
import com.quadatra.voice.lib.tlv.protocolv1.MicStateNotify;
import com.quadatra.voice.lib.tlv.protocolv1.ModeChangeNotify;
import com.quadatra.voice.lib.tlv.protocolv1.ShutupReq;
import com.quadatra.voice.lib.tlv.protocolv1.ShutupResp;
import com.quadatra.voice.lib.tlv.protocolv1.message.TextMessageNotify;

import local.stub.voice.VoiceFileServer;
import local.stub.voice.VoiceServer;
import local.stub.voice.VoiceServerV1;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class VoiceJsBridgesTest {
    static VoiceServer server;
    static VoiceFileServer files;
    static VoiceServerV1 serverV1;
    final Context app = RuntimeEnvironment.getApplication();
    final PageView page = new PageView(app);

    /** The page: keeps every script the bridges evaluate. */
    static class PageView extends WebView {
        /**
         * Copy-on-write so that await can remove matches while new scripts are still being added.
         */
        final List<String> scripts = new CopyOnWriteArrayList<>();

        PageView(Context context) {
            super(context);
        }

        @Override
        public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
            // Nothing is executed and resultCallback is never called; the script text is the only
            // trace.
            scripts.add(script);
        }
    }

    @BeforeClass
    public static void startServers() throws Exception {
        server = new VoiceServer(0, 0);
        files = new VoiceFileServer(0);
        serverV1 = new VoiceServerV1(0, 0);
    }

    @Before
    public void setUp() {
        ServerConfig.defaultHost = "127.0.0.1";
        ServerConfig.defaultPort = server.getTcpPort();
        ServerConfig.defaultUploadUrl = files.getUploadUrl();
        ServerConfig.defaultSpeechUrl = files.getSpeechUrl();
        ServerConfig.defaultIndexUrl = serverV1.getIndexUrl();
    }

    @After
    public void tearDown() throws InterruptedException {
        QuadaTraLibTest.release();
    }

    /** Waits for a page callback whose script holds the text; gives the script. */
    String await(String function, String text) throws InterruptedException {
        // Polls up to 400 rounds of 20 ms, about 8 s. A script matches when it starts with
        // "javascript:" plus the function name, bare or in parentheses, and contains text; an
        // empty text accepts the first call of that function. The match is removed, so a repeated
        // callback can be awaited again.
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            for (String script : page.scripts) {
                if (script.startsWith("javascript:" + function) || script.startsWith("javascript:(" + function + ")")) {
                    if (script.contains(text)) {
                        page.scripts.remove(script);
                        return script;
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + function + " with " + text + " in " + page.scripts);
    }

    VoiceJsInterfaces voiceLib() throws InterruptedException {
        QuadaTraLib.getInstance().configWebView(app, page);
        // The bridge object is read back from the shadowed WebView under the name it was
        // registered as.
        VoiceJsInterfaces voiceLib = (VoiceJsInterfaces) shadowOf(page).getJavascriptInterface("voiceLib");
        // The config is JSON text, and init has finished once onStatus carries code 3.
        voiceLib.init("1001", "{\"streamType\":3}");
        await("onStatus", "\"code\":3");
        return voiceLib;
    }

    WebViewBridge voiceLibV1(String userId) throws InterruptedException {
        // Version 1 is chosen through WebviewParam, and its init reports status code 2 before any
        // login.
        QuadaTraLib.getInstance().configWebView(app, WebviewParam.create().setVersion(1).builder(), page);
        WebViewBridge voiceLibV1 = (WebViewBridge) shadowOf(page).getJavascriptInterface("voiceLibV1");
        voiceLibV1.init("1001", "{}");
        await("onStatus", "\"code\":2");
        // Login under message id "1" to troop t1, with thirdUser giving the uid and nickname.
        voiceLibV1.sendMessage("1", "{\"roomId\":\"t1\",\"userId\":\"" + userId + "\",\"thirdUser\":{\"uid\":\"" + userId + "\",\"nickname\":\"Ann\"}}");
        // Status 3 (connected) makes the bridge send its login once more: two results come.
        await("onMessage", "\"result\":0,\"msg\":\"login success\"");
        await("onMessage", "\"result\":0,\"msg\":\"login success\"");
        return voiceLibV1;
    }

    @Test
    public void voiceLibLoginGivesOnMessage() throws Exception {
        VoiceJsInterfaces voiceLib = voiceLib();
        // a body that does not parse is dropped; the next login goes through
        voiceLib.sendMessage("1", "hello");
        voiceLib.sendMessage("1", "{\"appId\":\"1001\",\"roomId\":\"r9\",\"userId\":\"p1\"}");
        await("onMessage", "\"result\":0,\"msg\":\"login success\"");
    }

    @Test
    public void voiceLibRecordsThenPlaysByUrl() throws Exception {
        QuadaTraLibTest.feedMicrophone(200);
        VoiceJsInterfaces voiceLib = voiceLib();
        voiceLib.startVoiceRecord("{\"mode\":2}");
        await("onRecordStart", "");
        Thread.sleep(500);
        voiceLib.stopVoiceRecord();
        String finish = await("onRecordFinish", "\"url\":\"http://127.0.0.1:");
        // Cuts the url value out of the onRecordFinish JSON.
        String url = finish.replaceAll(".*\"url\":\"([^\"]*)\".*", "$1");
        MediaFormat format = MediaFormat.createAudioFormat("audio/3gpp", 8000, 1);
        format.setLong(MediaFormat.KEY_DURATION, 20000);
        // The substring from the last '/' keeps the slash, so the track sits at the files folder
        // plus the file name, where playback is expected to read the download.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(app.getFilesDir() + url.substring(url.lastIndexOf('/'))),
                format, new byte[64]);
        ShadowMediaCodec.addDecoder("audio/3gpp", new ShadowMediaCodec.CodecConfig(64, 320, new ShadowMediaCodec.CodecConfig.Codec() {
            public void process(ByteBuffer in, ByteBuffer out) {
                // The decoder writes five zero bytes out for each byte in.
                out.put(new byte[in.remaining() * 5]);
            }
        }));
        voiceLib.startPlayVoiceByUrl(url);
        await("onPlayStart", "");
        await("onPlayStop", "");
    }

    @Test
    public void sendMessageBeforeInitGivesStatus1() throws Exception {
        // configWebView is called without init, so a message sent now must answer onStatus with
        // code 1.
        QuadaTraLib.getInstance().configWebView(app, page);
        ((VoiceJsInterfaces) shadowOf(page).getJavascriptInterface("voiceLib")).sendMessage("5", "{\"micType\":1}");
        await("onStatus", "\"code\":1");
    }

    @Test
    public void voiceLibV1MicOnIsAnsweredAndNotified() throws Exception {
        // The other member joins t1 before the bridge logs in, so it is in the troop when the
        // notify goes out.
        TroopClient other = new TroopClient(serverV1.getIndexUrl(), "t1", "b1");
        voiceLibV1("m1").sendMessage("5", "{\"micType\":1}");
        await("onMessage", "\"micType\":1,\"result\":0");
        assertEquals("1", other.readUntil(MicStateNotify.class).getActionType());
    }

    @Test
    public void voiceLibV1TextReachesOtherMember() throws Exception {
        TroopClient other = new TroopClient(serverV1.getIndexUrl(), "t1", "b2");
        WebViewBridge voiceLibV1 = voiceLibV1("m2");
        // An unparsable body goes first. The test awaits only one send success and needs the text
        // to reach the other member.
        voiceLibV1.sendMessage("18", "hello");
        voiceLibV1.sendMessage("18", "{\"msgType\":1,\"textMsg\":\"hello\"}");
        await("onMessage", "\"result\":0,\"msg\":\"send success\"");
        assertEquals("hello", other.readUntil(TextMessageNotify.class).getText());
    }

    @Test
    public void voiceLibV1ModeSettingNotifiesModeChange() throws Exception {
        TroopClient other = new TroopClient(serverV1.getIndexUrl(), "t1", "b3");
        WebViewBridge voiceLibV1 = voiceLibV1("m3");
        // Unparsable bodies go to ids 1 and 22 first; the later valid mode request must still be
        // answered and notified.
        voiceLibV1.sendMessage("1", "hello");
        voiceLibV1.sendMessage("22", "hello");
        voiceLibV1.sendMessage("22", "{\"micMode\":2}");
        await("onMessage", "\"result\":0,\"msg\":\"mode setting success\"");
        ModeChangeNotify notify = other.readUntil(ModeChangeNotify.class);
        // Mode 2 as requested, with leader mode 1.
        assertEquals(2, notify.getMode().intValue());
        assertEquals(1, notify.getLeaderMode().intValue());
    }

    @Test
    public void voiceLibV1ShutupIsAnsweredAndNotified() throws Exception {
        TroopClient other = new TroopClient(serverV1.getIndexUrl(), "t1", "b4");
        voiceLibV1("m4");
        // The bridge user's id, read from the UserSession singleton after login, is the shutup
        // target.
        String target = com.quadatra.voice.lib.common.UserSession.getInstance().getYunvaId();
        ShutupReq shutup = new ShutupReq();
        shutup.setType(1);
        shutup.setMsgType(1);
        shutup.setTimeout(60);
        shutup.setTargetYunvaId(Long.valueOf(target));
        // The other member sends the request, so the bridge's user only receives the resulting
        // notice.
        other.send(shutup);
        assertEquals(0, other.readUntil(ShutupResp.class).getResult());
        // The bridge reports the shutup with the target's id in targetUserId.
        await("onMessage", "\"targetUserId\":\"" + target + "\"");
    }
}
