/*
 * Drives the QuadaTraLib singleton end to end under Robolectric, against a local voice server and
 * file server that run for the whole class. Before each test the ServerConfig defaults are pointed
 * at those servers, and one MessageCallback is registered that appends every status, error,
 * message and send event to a shared list. await runs main-looper tasks and polls that list for
 * the first event of a given kind and code, then removes it. Tests call init before anything else,
 * log in through the library, and use RoomClient as a second member that speaks the protocol
 * directly. Recording and playback run on Robolectric shadows of the microphone, media extractor
 * and decoder. tearDown releases the library and joins its back thread, so the next test starts
 * from an idle singleton.
 */
package com.quadatra.voice.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaFormat;


import org.robolectric.RuntimeEnvironment;

import com.lib.commonlib.dispatch.MessageCallback;
import com.norletix.audio.interfaces.VolumeCallback;
import com.quadatra.voice.lib.config.ServerConfig;
import com.quadatra.voice.lib.interfaces.PlayCallback;
import com.quadatra.voice.lib.interfaces.RecordCallback;
import com.quadatra.voice.lib.model.RecordParam;
import com.quadatra.voice.lib.model.VoiceFileInfo;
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
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class QuadaTraLibTest {
    static VoiceServer server;
    static VoiceFileServer files;
    /**
     * The same singleton serves every test, which is why tearDown releases it instead of building
     * a new one.
     */
    final QuadaTraLib lib = QuadaTraLib.getInstance();
    /**
     * Each entry is {kind, code or id, payload}. A copy-on-write list lets callbacks append while
     * await iterates and removes.
     */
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

        // The ok flag is not kept, so await sees a send event the same way as the others.
        public void onSend(boolean ok, int id, Object message) {
            events.add(new Object[]{"send", id, message});
        }
    };

    @BeforeClass
    public static void startServers() throws Exception {
        // Started once for the class. Their ports and URLs are read again in setUp because some
        // tests overwrite the static config.
        server = new VoiceServer(0, 0);
        files = new VoiceFileServer(0);
    }

    @Before
    public void setUp() {
        // ServerConfig fields are static, so they are reset before every test to undo changes such
        // as the cleared host and port or the silent socket's port.
        ServerConfig.defaultHost = "127.0.0.1";
        ServerConfig.defaultPort = server.getTcpPort();
        ServerConfig.defaultUploadUrl = files.getUploadUrl();
        ServerConfig.defaultSpeechUrl = files.getSpeechUrl();
        // Registered before init so that the status 3 init waits for is captured.
        lib.addMessageCallback(callback);
    }

    @After
    public void tearDown() throws InterruptedException {
        release();
        lib.removeMessageCallback(callback);
    }

    /** Releases the library and waits for its teardown on the back thread to end. */
    static void release() throws InterruptedException {
        QuadaTraLib.getInstance().release();
        // The back thread is found by name and joined for up to 5 s, so the next test's init does
        // not race the teardown. When no such thread exists the loop does nothing.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("CommonLib back thread")) {
                thread.join(5000);
            }
        }
    }

    /**
     * Polls for up to 500 rounds, each running due main-looper tasks and then sleeping 20 ms, so
     * about 10 s before failing with the number of events left. The first event whose kind and
     * code both match is removed and its payload returned, so a second await for the same code
     * gets the next such event.
     */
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
        // App id "1001" and stream type 3. Init's completion shows only as status 3 on the
        // callback.
        lib.init(RuntimeEnvironment.getApplication(), "1001", VoiceParam.create().setStreamType(3).builder());
        await("status", 3);
    }

    LoginRes login(String roomId, String userId) throws InterruptedException {
        Login login = new Login();
        login.setAppId("1001");
        login.setRoomId(roomId);
        login.setUserId(userId);
        lib.sendMessage(login);
        // The answer arrives as message id 2 and is cast to LoginRes, so any other payload under
        // that id throws ClassCastException.
        return (LoginRes) await("message", 2);
    }

    @Test
    public void initTakesTheVoiceServerFromTheManifest() throws Exception {
        // Clearing the defaults leaves the "voice.port" meta-data, put into the shadowed package
        // info, as the only source of the server's port.
        ServerConfig.defaultHost = null;
        ServerConfig.defaultPort = -1;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putInt("voice.port", server.getTcpPort());
        init();
        assertEquals(0, login("room3", "m1").getResult());
    }

    @Test
    public void enterRoomNotifiesMembersAndLeaveAnswersLogoutRes() throws Exception {
        init();
        assertEquals(0, login("room1", "u1").getResult());
        // Joining as u2 gives the library a message with id 8 carrying u2. It also lets the test
        // check over TCP that u1's logout reaches the other member.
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
        // No login comes before this request, so the answer under id 6 must carry 10004.
        MicReq mic = new MicReq();
        mic.setMicType((byte) 1);
        lib.sendMessage(mic);
        assertEquals(10004, ((MicReqRes) await("message", 6)).getResult());
    }

    @Test
    public void loginWithoutAnswerEndsIn10001() throws Exception {
        // A loopback listener that never writes anything. Its backlog of 5 queues the library's
        // connection until accept takes it.
        ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        ServerConfig.defaultPort = silent.getLocalPort();
        init();
        Login login = new Login();
        login.setRoomId("room1");
        login.setUserId("u1");
        lib.sendMessage(login);
        // accept and the 200 ms sleep only take the connection and let the login bytes go out;
        // nothing is ever written back.
        silent.accept();
        Thread.sleep(200);
        // Runs main-looper tasks scheduled up to 11 seconds ahead without waiting in real time, so
        // tasks the library delayed on that looper fire now. The login answer must then carry
        // 10001.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals(10001, ((LoginRes) await("message", 2)).getResult());
        silent.close();
    }

    /**
     * Replaces the shadowed microphone with a sine of the given frequency at amplitude 8000,
     * sampled as if at 8000 Hz.
     */
    static void feedMicrophone(final int hz) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The sample counter is kept across reads so the wave stays continuous from one buffer
            // to the next.
            int t;

            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, t++) {
                    // For hz 300 the wave repeats every 8000 / 300 ≈ 26.7 samples.
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * hz * t / 8000));
                }
                try {
                    // Paces reads to real time at 8000 samples per second; for example, 1600
                    // samples sleep 200 ms.
                    Thread.sleep(size / 8);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the reading thread can still see it.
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
        // Only levels above zero count, so the list gathers the users the library reports as
        // audible.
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
        // Each of 20 voice frames the relay forwards from a1 is sent back with b1 as its user id,
        // so the library receives voice attributed to the other member.
        for (int i = 0; i < 20; i++) {
            SendMessageReq frame = (SendMessageReq) other.receiveUdp();
            assertEquals("a1", frame.getUserId());
            frame.setUserId("b1");
            other.sendUdp(frame);
        }
        // Waits up to 100 rounds of 20 ms for the volume callback to report b1.
        for (int i = 0; i < 100 && !heard.contains("b1"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(heard.contains("b1"));
        mic.setMicType((byte) 0);
        lib.sendMessage(mic);
        assertEquals(0, ((MicReqRes) await("message", 6)).getResult());
        // Frames already in flight when the mic went down are drained with a 300 ms timeout. After
        // that, one full second without any frame is required.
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

    /** Records 1.5 s of the microphone into path: "start", then the file's info or the error code. */
    List<Object> record(int mode, String path) throws Exception {
        // Callbacks append "start", then either a VoiceFileInfo or an Integer error code, from
        // whatever thread calls them.
        final List<Object> done = new CopyOnWriteArrayList<>();
        lib.getVoiceFileService().startVoiceRecord(RecordParam.create().setMode(mode).setFilePath(path).builder(),
                new RecordCallback() {
                    public void onStart(RecordParam recordParam) {
                        done.add("start");
                    }

                    public void onFinish(VoiceFileInfo voiceFile) {
                        done.add(voiceFile);
                    }

                    public void onError(int code, String message, RecordParam recordParam) {
                        done.add(code);
                    }

                    public void onVolume(int volumeLevel, float volumeDb) {
                    }
                });
        Thread.sleep(1500);
        lib.getVoiceFileService().stopVoiceRecord();
        // Waits up to 250 rounds of 20 ms for the second entry. On timeout the list comes back
        // short and the caller's assertions fail.
        for (int i = 0; i < 250 && done.size() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return done;
    }

    @Test
    public void recordUploadsAmrAndFinishesWithFileInfoAndText() throws Exception {
        feedMicrophone(200);
        init();
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice");
        folder.mkdirs();
        // Mode 3 with a folder path; the library picks the file name inside that folder.
        List<Object> done = record(3, folder.getPath());
        assertEquals("start", done.get(0));
        VoiceFileInfo info = (VoiceFileInfo) done.get(1);
        byte[] amr = Files.readAllBytes(new File(info.getFilePath()).toPath());
        assertEquals(folder.getPath(), new File(info.getFilePath()).getParent());
        assertEquals("#!AMR", new String(amr, 0, 5, "US-ASCII"));
        // 1.5 s of recording must yield a duration of at least 1000 ms.
        assertTrue(info.getDuration() >= 1000);
        // The file server keeps uploads keyed by URL path, so the bytes under the returned URL's
        // path must equal the local file.
        assertArrayEquals(amr, files.files.get(new URL(info.getUrl()).getPath()));
        // The text must read like "voice message of 1480 ms": a non-zero digit followed by at
        // least one more digit.
        assertTrue(info.getText(), info.getText().matches("voice message of [1-9][0-9]+ ms"));
    }

    @Test
    public void recordIntoMissingFolderEndsInTheStoragesErrorWithoutUpload() throws Exception {
        feedMicrophone(200);
        init();
        // The upload count before recording must still hold afterwards.
        int uploads = files.files.size();
        // 0: the storage could not create the file
        assertEquals(Arrays.asList("start", 0), record(2, RuntimeEnvironment.getApplication().getFilesDir() + "/none/voice.amr"));
        assertEquals(uploads, files.files.size());
    }

    @Test
    public void playByUrlDownloadsAndPlaysToTheEnd() throws Exception {
        // These bytes start with the AMR header. The file server serves them, and the shadow
        // extractor hands the same bytes to the decoder.
        byte[] amr = "#!AMR\n0123456789".getBytes("US-ASCII");
        files.files.put("/voice/1-msg.amr", amr);
        MediaFormat format = MediaFormat.createAudioFormat("audio/3gpp", 8000, 1);
        // KEY_DURATION is in microseconds, so the track lasts 20 ms.
        format.setLong(MediaFormat.KEY_DURATION, 20000);
        // The track is registered at the local path where the test expects the download to land:
        // the files folder plus the URL's last segment.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication().getFilesDir() + "/1-msg.amr"), format, amr);
        ShadowMediaCodec.addDecoder("audio/3gpp", new ShadowMediaCodec.CodecConfig(64, 320, new ShadowMediaCodec.CodecConfig.Codec() {
            public void process(ByteBuffer in, ByteBuffer out) {
                // The shadow decoder writes ten zero bytes out for each byte in.
                out.put(new byte[in.remaining() * 10]);
            }
        }));
        init();
        final List<String> played = new CopyOnWriteArrayList<>();
        // The URL is the upload URL with its "uploadFile" segment replaced by the stored path, so
        // it reaches the same file server.
        lib.getVoiceFileService().startPlayVoiceByUrl(files.getUploadUrl().replace("uploadFile", "voice/1-msg.amr"), null, new PlayCallback() {
            public void onStart() {
                played.add("start");
            }

            public void onFinish() {
                played.add("finish");
            }

            public void onError(int code, String message) {
                played.add("error " + code);
            }

            public void onVolume(int volumeLevel, float volumeDb) {
            }
        });
        for (int i = 0; i < 250 && !played.contains("finish"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Exactly start then finish; an error would appear in the list as "error" plus its code.
        assertEquals(Arrays.asList("start", "finish"), played);
    }

    @Test
    public void playByUrlThatFailsToDownloadDispatchesError10011() throws Exception {
        init();
        // none.amr is not on the server and no PlayCallback is given, so the failure shows only as
        // an error event with code 10011.
        lib.getVoiceFileService().startPlayVoiceByUrl(files.getUploadUrl().replace("uploadFile", "voice/none.amr"), null, null);
        await("error", 10011);
    }
}
