package com.norletix.audio.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTaskImplTest {
    private final List<Integer> status = new CopyOnWriteArrayList<>();
    private final List<Integer> levels = new CopyOnWriteArrayList<>();
    private final List<Long> progress = new CopyOnWriteArrayList<>();
    private File file;

    @Before
    public void setUp() throws Exception {
        CommonLib.getInstance().setContext(RuntimeEnvironment.getApplication());
        file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice.amr");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
    }

    private void play() throws Exception {
        MusicPlayerTaskImpl task = new MusicPlayerTaskImpl();
        task.setAudioParam(new AudioParam());
        task.setDataSource(file.getPath());
        task.setStatusListener((s, info) -> status.add(s));
        task.setMusicDataCallback((type, data) -> levels.add(type * 1000 + ((ShortAudioData) data).getLevel()));
        task.setPlayProgressCallback((duration, played, remain) -> progress.add(duration));
        task.start();
        Thread thread = new Thread(task);
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsFileWithStartFinishProgressAndLevel() throws Exception {
        short[] pcm = new short[800];
        FakeMicrophone.fill(pcm, 0, pcm.length, 300, 8000, 0);
        byte[] bytes = new byte[pcm.length * 2];
        for (int i = 0; i < pcm.length; i++) {
            bytes[2 * i] = (byte) pcm[i];
            bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
        }
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 8000, 1);
        format.setLong(MediaFormat.KEY_DURATION, 100000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, bytes);
        play();
        assertEquals(List.of(0, 1), status);
        assertEquals(100000L, (long) progress.get(0));
        assertTrue(levels.get(0) > 6060);
    }

    @Test
    public void unreadableFileReportsError() throws Exception {
        play();
        assertEquals(3, (int) status.get(1));
    }
}
