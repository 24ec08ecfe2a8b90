/*
 * Drives the file music players through Robolectric's MediaExtractor shadow, which serves tracks
 * registered for the test file's path. The tracks are an 800-sample 300 Hz PCM track or a stereo
 * AAC track, each 100 ms long. Callbacks collect status codes, packed type and level values,
 * reported durations, and the channel count of the player's AudioTrack. The tests cover normal
 * play, error status for a file with no track, mono output for stereo input, seeking while paused,
 * resume waking only its own paused player, and Bluetooth SCO being off after play.
 */
package com.norletix.audio.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.os.Looper;

import com.lib.commonlib.CommonLib;
import com.norletix.audio.FakeMicrophone;
import com.norletix.audio.model.AudioParam;
import com.norletix.audio.model.ShortAudioData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTaskImplTest {
    private final List<Integer> status = new CopyOnWriteArrayList<>();
    private final List<Integer> levels = new CopyOnWriteArrayList<>();
    private final List<Long> progress = new CopyOnWriteArrayList<>();
    private final List<Integer> trackChannels = new CopyOnWriteArrayList<>();
    private File file;
    private MusicPlayerTaskImpl task;

    @Before
    public void setUp() throws Exception {
        CommonLib.getInstance().setContext(RuntimeEnvironment.getApplication());
        // The file holds just three bytes. Only tracks registered for its path give it playable
        // content, and unreadableFileReportsError registers none.
        file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice.amr");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        task = new MusicPlayerTaskImpl();
    }

    /**
     * Reads the private mAudioTrack field by reflection to get the channel count actually used for
     * output.
     */
    private static int trackChannels(Object player) {
        return ((AudioTrack) ReflectionHelpers.getField(player, "mAudioTrack")).getChannelCount();
    }

    /**
     * Wires every callback and calls start before running the task on a new thread. The caller
     * then joins or watches that thread.
     */
    private Thread begin(MusicPlayerTaskImpl player) {
        player.setAudioParam(new AudioParam());
        player.setDataSource(file.getPath());
        player.setStatusListener((s, info) -> status.add(s));
        player.setMusicDataCallback((type, data) -> {
            // Packs type and level into one number as type × 1000 + level, so type 6 with level 65
            // gives 6065.
            levels.add(type * 1000 + ((ShortAudioData) data).getLevel());
            // The channel count is read at callback time, while the track is in use.
            trackChannels.add(trackChannels(player));
        });
        player.setPlayProgressCallback((duration, played, remain) -> progress.add(duration));
        player.start();
        Thread thread = new Thread(player);
        thread.start();
        return thread;
    }

    private void play() throws Exception {
        begin(task).join();
        // Idling the main looper runs anything queued on the main thread during play before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void addPcmTrack() {
        short[] pcm = new short[800];
        FakeMicrophone.fill(pcm, 0, pcm.length, 300, 8000, 0);
        byte[] bytes = new byte[pcm.length * 2];
        for (int i = 0; i < pcm.length; i++) {
            // Writes little-endian 16-bit samples, low byte first: 0x1234 becomes 0x34, 0x12.
            bytes[2 * i] = (byte) pcm[i];
            bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
        }
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 8000, 1);
        // KEY_DURATION is in microseconds, so 100000 is 100 ms, matching 800 samples at 8 kHz.
        format.setLong(MediaFormat.KEY_DURATION, 100000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, bytes);
    }

    private static void awaitEnd(MusicPlayerImpl player) throws Exception {
        // Waits up to 100 × 20 ms while isPlay stays true.
        for (int i = 0; i < 100 && player.isPlay(); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void playsFileWithStartFinishProgressAndLevel() throws Exception {
        addPcmTrack();
        play();
        assertEquals(List.of(0, 1), status);
        assertEquals(100000L, (long) progress.get(0));
        // A value above 6060 means type 6 with a level over 60, or a higher type.
        assertTrue(levels.get(0) > 6060);
    }

    @Test
    public void unreadableFileReportsError() throws Exception {
        play();
        // Only the second status is checked, and it must be 3.
        assertEquals(3, (int) status.get(1));
    }

    private void addStereoAacTrack() {
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 8000, 2);
        // These are codec-specific data for the format. The 1600 zero bytes below are the samples.
        format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0x15, (byte) 0x90}));
        format.setLong(MediaFormat.KEY_DURATION, 100000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, new byte[1600]);
    }

    @Test
    public void playsStereoAacWithItsDurationOnAMonoTrack() throws Exception {
        addStereoAacTrack();
        play();
        assertEquals(List.of(0, 1), status);
        assertEquals(100000L, (long) progress.get(0));
        // Every callback saw a one-channel AudioTrack, even though the source has two channels.
        assertEquals(Set.of(1), Set.copyOf(trackChannels));
    }

    @Test
    public void musicPlayerPlaysStereoAacWithItsDurationOnAMonoTrack() throws Exception {
        addStereoAacTrack();
        MusicPlayerImpl player = new MusicPlayerImpl();
        List<Integer> playerChannels = new CopyOnWriteArrayList<>();
        player.setInternalPlayFlag(false);
        player.setMusicDataCallback((type, data) -> playerChannels.add(trackChannels(player)));
        player.setDataSource(file.getPath());
        player.start();
        awaitEnd(player);
        assertEquals(100000L, player.getDuration());
        assertEquals(Set.of(1), Set.copyOf(playerChannels));
    }

    @Test
    public void seekToStartSeeksDuringPlay() throws Exception {
        addPcmTrack();
        List<Integer> events = new CopyOnWriteArrayList<>();
        MusicPlayerImpl player = new MusicPlayerImpl();
        player.setListener((s, info) -> events.add(s));
        player.setDataSource(file.getPath());
        // Calling pause before start makes playback begin paused. seekTo then runs while paused,
        // and after resume, event 6 must appear among the listener events.
        player.pause();
        player.start();
        player.seekTo(0);
        player.resume();
        awaitEnd(player);
        assertTrue(events.contains(6));
    }

    @Test
    public void resumeWakesItsOwnPausedPlayer() throws Exception {
        addPcmTrack();
        MusicPlayerTaskImpl other = new MusicPlayerTaskImpl();
        other.pause();
        Thread otherThread = begin(other);
        // Waits until the other player's thread is in WAITING, which is its paused state.
        for (int i = 0; i < 100 && otherThread.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(20);
        }
        // Both players are paused now. Resuming task must end its thread within 2 s while other
        // stays paused, so resume reaches only its own player.
        task.pause();
        Thread thread = begin(task);
        for (int i = 0; i < 100 && thread.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(20);
        }
        task.resume();
        thread.join(2000);
        assertFalse(thread.isAlive());
        // other is resumed and joined afterwards so that no thread is left waiting.
        other.resume();
        otherThread.join();
    }

    @Test
    public void stopsBluetoothScoItStartedForPlay() throws Exception {
        AudioManager audioManager = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        // A2DP is switched on first. proWiredHeadSet then turns SCO on, as asserted, and play must
        // turn it off again.
        audioManager.setBluetoothA2dpOn(true);
        task.proWiredHeadSet();
        assertTrue(audioManager.isBluetoothScoOn());
        play();
        assertFalse(audioManager.isBluetoothScoOn());
    }
}
