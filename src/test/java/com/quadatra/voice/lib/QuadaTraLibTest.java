package com.quadatra.voice.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;


import org.robolectric.RuntimeEnvironment;

import com.lib.commonlib.dispatch.MessageCallback;
import com.norletix.audio.interfaces.VolumeCallback;
import com.quadatra.voice.lib.config.ServerConfig;
import com.quadatra.voice.lib.model.VoiceParam;
import com.quadatra.voice.lib.model.msg.Login;
import com.quadatra.voice.lib.model.msg.LoginNotify;
import com.quadatra.voice.lib.model.msg.LoginRes;
import com.quadatra.voice.lib.model.msg.Logout;
import com.quadatra.voice.lib.model.msg.LogoutRes;
import com.quadatra.voice.lib.model.msg.MicReq;
import com.quadatra.voice.lib.model.msg.MicReqRes;
import com.quadatra.voice.lib.tlv.protocol.SendMessageReq;
import com.quadatra.voice.lib.tlv.protocol.notify.LogoutRoomNotify;

import local.stub.voice.VoiceFileServer;
import local.stub.voice.VoiceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class QuadaTraLibTest {
    static VoiceServer server;
    static VoiceFileServer files;
    final QuadaTraLib lib = QuadaTraLib.getInstance();
    final List<Object[]> events = new CopyOnWriteArrayList<>();
    final MessageCallback callback = new MessageCallback() {
        public void onStatus(int code, Object info) {
            events.add(new Object[]{"status", code, info});
        }

        public void onError(int code, Object info) {
            events.add(new Object[]{"error", code, info});
        }

        public void onMessage(int id, Object message) {
            events.add(new Object[]{"message", id, message});
        }

        public void onSend(boolean ok, int id, Object message) {
            events.add(new Object[]{"send", id, message});
        }
    };

    @BeforeClass
    public static void startServers() throws Exception {
        server = new VoiceServer(0, 0);
        files = new VoiceFileServer(0);
    }

    @Before
    public void setUp() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ServerConfig.defaultHost = "127.0.0.1";
        ServerConfig.defaultPort = server.getTcpPort();
        ServerConfig.defaultUploadUrl = files.getUploadUrl();
        lib.addMessageCallback(callback);
    }

    @After
    public void tearDown() {
        lib.release();
        lib.removeMessageCallback(callback);
    }

    Object await(String kind, int code) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            for (Object[] event : events) {
                if (event[0].equals(kind) && (Integer) event[1] == code) {
                    events.remove(event);
                    return event[2];
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + kind + " " + code + " in " + events.size() + " events");
    }

    void init() throws InterruptedException {
        lib.init(RuntimeEnvironment.getApplication(), "1001", VoiceParam.create().setStreamType(3).builder());
        await("status", 3);
    }

    LoginRes login(String roomId, String userId) throws InterruptedException {
        Login login = new Login();
        login.setAppId("1001");
        login.setRoomId(roomId);
        login.setUserId(userId);
        lib.sendMessage(login);
        return (LoginRes) await("message", 2);
    }

    @Test
    public void initReportsStatus3() throws Exception {
        init();
    }

    @Test
    public void enterRoomNotifiesMembersAndLeaveAnswersLogoutRes() throws Exception {
        init();
        assertEquals(0, login("room1", "u1").getResult());
        RoomClient other = new RoomClient(server.getTcpPort(), "room1", "u2");
        assertEquals("u2", ((LoginNotify) await("message", 8)).getUserId());
        Logout logout = new Logout();
        logout.setRoomId("room1");
        logout.setUserId("u1");
        lib.sendMessage(logout);
        assertEquals(0, ((LogoutRes) await("message", 4)).getResult());
        assertEquals("u1", ((LogoutRoomNotify) other.read()).getUserId());
        other.close();
    }

    @Test
    public void micBeforeLoginAnswers10004() throws Exception {
        init();
        MicReq mic = new MicReq();
        mic.setMicType((byte) 1);
        lib.sendMessage(mic);
        assertEquals(10004, ((MicReqRes) await("message", 6)).getResult());
    }

    @Test
    public void loginWithoutAnswerEndsIn10001() throws Exception {
        ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        ServerConfig.defaultPort = silent.getLocalPort();
        init();
        Login login = new Login();
        login.setRoomId("room1");
        login.setUserId("u1");
        lib.sendMessage(login);
        silent.accept();
        Thread.sleep(200);
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals(10001, ((LoginRes) await("message", 2)).getResult());
        silent.close();
    }

    static void feedMicrophone(final int hz) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int t;

            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, t++) {
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * hz * t / 8000));
                }
                try {
                    Thread.sleep(size / 8);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    @Test
    public void micUpPushesVoiceThroughRelayAndMicDownStopsIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        feedMicrophone(300);
        final List<String> heard = new CopyOnWriteArrayList<>();
        init();
        lib.setVolumeCallback(new VolumeCallback() {
            public void onVolumeLevel(String userId, int level) {
                if (level > 0) {
                    heard.add(userId);
                }
            }
        });
        assertEquals(0, login("room2", "a1").getResult());
        RoomClient other = new RoomClient(server.getTcpPort(), "room2", "b1");
        MicReq mic = new MicReq();
        mic.setMicType((byte) 1);
        lib.sendMessage(mic);
        assertEquals(0, ((MicReqRes) await("message", 6)).getResult());
        for (int i = 0; i < 20; i++) {
            SendMessageReq frame = (SendMessageReq) other.receiveUdp();
            assertEquals("a1", frame.getUserId());
            frame.setUserId("b1");
            other.sendUdp(frame);
        }
        for (int i = 0; i < 100 && !heard.contains("b1"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(heard.contains("b1"));
        mic.setMicType((byte) 0);
        lib.sendMessage(mic);
        assertEquals(0, ((MicReqRes) await("message", 6)).getResult());
        Thread.sleep(300);
        other.udp.setSoTimeout(300);
        try {
            while (true) {
                other.receiveUdp();
            }
        } catch (SocketTimeoutException expected) {
            // drained
        }
        other.udp.setSoTimeout(1000);
        try {
            other.receiveUdp();
            fail("voice after mic down");
        } catch (SocketTimeoutException expected) {
            other.close();
        }
    }
}
