/*
 * Runs three recorders against FakeMicrophone's 300 Hz tone and expects the same event order from
 * each. Status 0 comes first, then a data event of type 2 with 160 samples and a level above 60,
 * and status 1 comes last. The plain and JNI recorders are started and stopped directly. The task
 * variant runs on its own thread and ends when its run flag is cleared.
 */
package com.norletix.audio.base;

import static org.junit.Assert.assertEquals;

import com.lib.commonlib.CommonLib;
import com.norletix.audio.FakeMicrophone;
import com.norletix.audio.codec.CodecManager;
import com.norletix.audio.interfaces.AudioDataCallback;
import com.norletix.audio.interfaces.AudioStatusCallback;
import com.norletix.audio.model.AudioParam;
import com.smart.audio.SmartCodecJni;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordTest {
    /**
     * The list is copy-on-write so that callbacks can add to it from another thread while the test
     * thread reads it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final AudioStatusCallback status = (type, info, extra) -> events.add("status " + type);
    /**
     * Each data event is stored as type, frame length and whether the level exceeds 60, for
     * example "data 2 160 true".
     */
    private final AudioDataCallback data = (type, frame, level) ->
            events.add("data " + type + " " + ((short[]) frame).length + " " + (level > 60));

    @Before
    public void setUp() {
        // The context is set before the microphone feed and before any recorder is created.
        CommonLib.getInstance().setContext(RuntimeEnvironment.getApplication());
        FakeMicrophone.feed(300);
    }

    private void awaitFrames() throws InterruptedException {
        // Waits up to 100 × 20 ms for at least four events.
        for (int i = 0; i < 100 && events.size() < 4; i++) {
            Thread.sleep(20);
        }
    }

    private void assertFramesBetweenStartAndStop() {
        assertEquals("status 0", events.get(0));
        // Only the first data event is checked exactly. Events between it and the final status are
        // not checked.
        assertEquals("data 2 160 true", events.get(1));
        assertEquals("status 1", events.get(events.size() - 1));
    }

    @Test
    public void recordImplDeliversMicrophoneFrames() throws Exception {
        AudioRecordImpl recorder = new AudioRecordImpl();
        recorder.setParam(new AudioParam());
        recorder.setAudioStatusCallback(status);
        recorder.setAudioDataCallback(data);
        recorder.start();
        awaitFrames();
        recorder.stop();
        assertFramesBetweenStartAndStop();
    }

    @Test
    public void recordTaskDeliversMicrophoneFramesUntilStopped() throws Exception {
        AudioRecordTaskImpl task = new AudioRecordTaskImpl();
        task.setAudioStatusCallback(status);
        task.setAudioDataCallback(data);
        Thread thread = new Thread(task);
        thread.start();
        awaitFrames();
        // Clearing the run flag is the stop signal. join then waits for the run loop to exit, so
        // the final status is in the list before the assertions.
        task.setRunFlag(false);
        thread.join();
        assertFramesBetweenStartAndStop();
    }

    @Test
    public void jniRecorderDeliversFramesThroughCodecCapture() throws Exception {
        CodecManager.getInstance().setCodecJni(new SmartCodecJni());
        // init runs after the JNI binding is set, because this recorder captures through the codec
        // manager.
        CodecManager.getInstance().init();
        AudioRecordJniImpl2 recorder = new AudioRecordJniImpl2();
        recorder.setParam(new AudioParam());
        recorder.setAudioStatusCallback(status);
        recorder.setAudioDataCallback(data);
        recorder.start();
        awaitFrames();
        recorder.stop();
        assertFramesBetweenStartAndStop();
    }
}
