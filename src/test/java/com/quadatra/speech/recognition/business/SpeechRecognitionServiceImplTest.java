/*
 * Runs gender recognition on three kinds of source: the microphone fed a tone, a local PCM file,
 * and a URL served by an in-process HTTP server. Tones at 120 and 110 Hz must give 1, and 240 Hz
 * must give 2. A missing local file gives 1005, and a URL with no server context gives 1006.
 * PcmFileExtractor makes any existing file readable as raw 16 kHz mono PCM. LaggingDecoder checks
 * that recognition still uses the whole file when decoder output comes late.
 */
package com.quadatra.speech.recognition.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Looper;

import com.lib.commonlib.CommonLib;
import com.norletix.audio.FakeMicrophone;
import com.quadatra.speech.recognition.interfaces.RecognitionCallback;
import com.quadatra.speech.recognition.model.GenderRecognitionResult;
import com.quadatra.speech.recognition.model.RecognitionError;
import com.quadatra.speech.recognition.model.RecongnitionParam;
import com.quadatra.speech.recognition.model.SpeechParams;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeechRecognitionServiceImplTest.PcmFileExtractor.class)
public class SpeechRecognitionServiceImplTest {

    /**
     * Reads a file as 16 kHz mono PCM, as a media extractor reads the samples of a recording.
     */
    @Implements(MediaExtractor.class)
    public static class PcmFileExtractor extends ShadowMediaExtractor {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            // The bytes are registered as a track for this path before delegating, so the super
            // call finds a track.
            byte[] bytes;
            try {
                bytes = Files.readAllBytes(new File(path).toPath());
            } catch (IOException e) {
                // A read failure is rethrown from setDataSource as IllegalArgumentException.
                throw new IllegalArgumentException(e);
            }
            MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 16000, 1);
            // At 16000 samples × 2 bytes, one second is 32000 bytes, so 48000 bytes gives 1500000
            // µs.
            format.setLong(MediaFormat.KEY_DURATION, bytes.length * 1000000L / 32000);
            addTrack(DataSource.toDataSource(path), format, bytes);
            super.setDataSource(path);
        }
    }

    /**
     * A decoder whose first output comes only after a dozen polls, by which time every input
     * buffer is queued, and which takes no input after end of stream, as the platform says.
     */
    @Implements(MediaCodec.class)
    public static class LaggingDecoder extends ShadowMediaCodec {
        /**
         * polls counts output polls on this codec instance, and ended records whether end of
         * stream has been queued.
         */
        private int polls;
        private boolean ended;

        @Implementation
        @Override
        protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
            // The first 12 polls answer try-again-later, and from the 13th poll on it delegates.
            return ++polls <= 12 ? MediaCodec.INFO_TRY_AGAIN_LATER : super.native_dequeueOutputBuffer(info, timeoutUs);
        }

        @Implementation
        @Override
        protected void native_queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
            // Queuing input after an end-of-stream buffer fails the decode.
            if (ended) {
                throw new IllegalStateException("input after end of stream");
            }
            // Records whether this buffer carries the end-of-stream flag.
            ended = (flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            super.native_queueInputBuffer(index, offset, size, presentationTimeUs, flags);
        }
    }

    private final SpeechRecognitionServiceImpl service = new SpeechRecognitionServiceImpl();
    /**
     * Holds either the gender or the error code, whichever callback fires.
     */
    private final List<Integer> answers = new CopyOnWriteArrayList<>();
    private final RecognitionCallback callback = new RecognitionCallback() {
        @Override
        public void onResult(GenderRecognitionResult result) {
            answers.add(result.getGender());
        }

        @Override
        public void onError(RecognitionError error) {
            answers.add(error.getErrorCode());
        }
    };

    @Before
    public void setUp() {
        CommonLib.getInstance().setContext(RuntimeEnvironment.getApplication());
        // init runs before each test with default speech params.
        service.init(RuntimeEnvironment.getApplication(), new SpeechParams());
    }

    private int recognize(int type, String path) throws InterruptedException {
        RecongnitionParam param = new RecongnitionParam();
        param.setRecognitionType(type);
        param.setFilePath(path);
        // Clearing first makes index 0 the first answer of this run.
        answers.clear();
        service.startGenderRecongnition(param, callback);
        // Waits up to 500 × 20 ms, about ten seconds, and idles the main looper each turn so work
        // queued on the main thread runs.
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        service.stopGenderRecongnition();
        // If no answer came in time, get(0) throws IndexOutOfBoundsException.
        return answers.get(0);
    }

    /**
     * 1.5 s of a voice at the given pitch, 16 kHz little-endian PCM.
     */
    private static byte[] voice(double hz) {
        // 24000 samples at 16 kHz is 1.5 s, which is 48000 bytes once written out.
        short[] pcm = new short[24000];
        FakeMicrophone.fill(pcm, 0, pcm.length, hz, 16000, 0);
        byte[] bytes = new byte[pcm.length * 2];
        for (int i = 0; i < pcm.length; i++) {
            // Writes little-endian samples, low byte first, then the high byte.
            bytes[2 * i] = (byte) pcm[i];
            bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
        }
        return bytes;
    }

    @Test
    public void microphoneLowVoiceIsMale() throws Exception {
        // Record permission is granted before recognizing from the microphone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Type 0 with no path reads the fed microphone.
        FakeMicrophone.feed(120);
        assertEquals(1, recognize(0, null));
    }

    @Test
    public void localFileHighVoiceIsFemale() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "high.pcm");
        Files.write(file.toPath(), voice(240));
        assertEquals(2, recognize(1, file.getPath()));
    }

    @Test
    @Config(shadows = LaggingDecoder.class)
    public void lateDecoderOutputStillRecognizesTheWholeFile() throws Exception {
        // 1.05 s: the one result needs the file's last samples
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "short.pcm");
        // Cutting the 48000-byte voice to 33600 bytes keeps 16800 samples.
        Files.write(file.toPath(), Arrays.copyOf(voice(240), 33600));
        assertEquals(2, recognize(1, file.getPath()));
    }

    @Test
    public void urlLowVoiceIsMaleAndMissingFileOrBadUrlIsError() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/low.pcm", exchange -> {
            byte[] body = voice(110);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertEquals(1, recognize(2, base + "/low.pcm"));
            // Type 2 with a path the server has no context for gives 1006. Type 1 with a missing
            // local path gives 1005.
            assertEquals(1006, recognize(2, base + "/missing.pcm"));
            assertEquals(1005, recognize(1, "/missing/voice.pcm"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
