/*
 * Tests one Java player and two native-backed players. The Java player pulls a single 320-sample
 * frame from a queue, reports status 0 and then 1, and hands on two 160-sample pieces, the second
 * equal to the back half of the frame. Native player 2 must pull from its source at least once.
 * Native player 5 must accept stop before start and a repeated stop. It must also stop within two
 * seconds both while its queue is full and after native playback has drained the queue.
 */
package com.norletix.audio.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norletix.audio.FakeMicrophone;
import com.norletix.audio.codec.CodecManager;
import com.norletix.audio.model.AudioParam;
import com.smart.audio.SmartCodecJni;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerImplTest {

    @Test
    public void playerPullsFramesPlaysAndHandsThemOn() throws Exception {
        // This is one 320-sample frame of a 440 Hz tone at 8 kHz, which the assertions expect to
        // come back as two 160-sample pieces.
        short[] mix = new short[320];
        FakeMicrophone.fill(mix, 0, mix.length, 440, 8000, 0);
        ConcurrentLinkedQueue<short[]> source = new ConcurrentLinkedQueue<>(Arrays.asList(mix));
        List<short[]> played = new CopyOnWriteArrayList<>();
        List<Integer> status = new CopyOnWriteArrayList<>();
        AudioPlayerImpl player = new AudioPlayerImpl();
        player.setParam(new AudioParam());
        // poll returns null once the single frame is taken, so only this frame ever reaches the
        // player.
        player.setAudioDataObtain(source::poll);
        player.setAudioStatusCallback((type, info, extra) -> status.add(type));
        // The clone keeps each recorded piece unchanged even if the same array is passed again
        // with new samples.
        player.setAudioDataCallback((type, data, level) -> played.add(((short[]) data).clone()));
        player.start();
        // Waits up to 100 × 20 ms, about two seconds, and ends early once two pieces have been
        // played.
        for (int i = 0; i < 100 && played.size() < 2; i++) {
            Thread.sleep(20);
        }
        player.stop();
        assertEquals(Arrays.asList(0, 1), status);
        assertEquals(2, played.size());
        // The second piece is samples 160 to 319 of the frame, so the pieces are handed on in
        // order.
        assertArrayEquals(Arrays.copyOfRange(mix, 160, 320), played.get(1));
    }

    /**
     * Calls stop on its own thread and waits at most 2000 ms. A stop that hangs then fails the
     * test instead of blocking it. The result is true when stop returned in time.
     */
    private static boolean stopsWithin2s(BaseAudioPlayer<short[]> player) throws Exception {
        Thread stop = new Thread(player::stop);
        stop.start();
        stop.join(2000);
        return !stop.isAlive();
    }

    @Test
    public void jniPlayer2GivesNativePlaybackItsSource() throws Exception {
        AtomicInteger pulls = new AtomicInteger();
        // The codec manager is a shared singleton, so each native test sets its own binding before
        // building a player.
        CodecManager.getInstance().setCodecJni(new SmartCodecJni());
        AudioPlayerJniImpl2 player = new AudioPlayerJniImpl2();
        player.setParam(new AudioParam());
        // The source always returns null because the test only counts pulls, which shows that
        // native playback was given this source.
        player.setAudioDataObtain(() -> {
            pulls.incrementAndGet();
            return null;
        });
        player.start();
        for (int i = 0; i < 100 && pulls.get() == 0; i++) {
            Thread.sleep(20);
        }
        player.stop();
        assertTrue(pulls.get() > 0);
    }

    @Test
    public void jniPlayer5StopsBeforeStartAndTwice() {
        AudioPlayerJniImpl5 player = new AudioPlayerJniImpl5();
        // No param or source is set. The test passes if both calls return without throwing.
        player.stop();
        player.stop();
    }

    @Test
    public void jniPlayer5StopsWithAFullQueue() throws Exception {
        // A native side that has not pulled yet: the feeder fills the queue and blocks on it.
        CodecManager.getInstance().setCodecJni(new SmartCodecJni() {
            // This start returns 0 and does nothing else, so nothing ever consumes the queued
            // frames.
            @Override
            public int process_opensles_playstart() {
                return 0;
            }
        });
        AtomicInteger frames = new AtomicInteger();
        AudioPlayerJniImpl5 player = new AudioPlayerJniImpl5();
        player.setParam(new AudioParam());
        player.setAudioDataObtain(() -> {
            frames.incrementAndGet();
            return new short[160];
        });
        player.start();
        // Waits up to 200 × 20 ms, about four seconds, for more than 100 frames to have been
        // pulled.
        for (int i = 0; i < 200 && frames.get() <= 100; i++) {
            Thread.sleep(20);
        }
        assertTrue(stopsWithin2s(player));
        // Restores the plain binding so that later users of the singleton do not get the
        // overridden start.
        CodecManager.getInstance().setCodecJni(new SmartCodecJni());
    }

    @Test
    public void jniPlayer5StopsAfterNativePlaybackDrainedTheQueue() throws Exception {
        CodecManager.getInstance().setCodecJni(new SmartCodecJni());
        AtomicInteger frames = new AtomicInteger();
        AudioPlayerJniImpl5 player = new AudioPlayerJniImpl5();
        player.setParam(new AudioParam());
        // Pulls 1 to 60 return silent 160-sample frames, and pull 61 onward returns null, so the
        // source runs dry.
        player.setAudioDataObtain(() -> frames.incrementAndGet() <= 60 ? new short[160] : null);
        player.start();
        // The loop ends once the 61st pull has happened, which is the first pull that returns
        // null.
        for (int i = 0; i < 200 && frames.get() <= 60; i++) {
            Thread.sleep(20);
        }
        // The extra 100 ms gives native playback time to drain the queued frames before stop is
        // called.
        Thread.sleep(100);
        assertTrue(stopsWithin2s(player));
    }
}
