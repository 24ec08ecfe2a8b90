package com.norletix.audio.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.norletix.audio.FakeMicrophone;
import com.norletix.audio.model.AudioParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerImplTest {

    @Test
    public void playerPullsFramesPlaysAndHandsThemOn() throws Exception {
        short[] mix = new short[320];
        FakeMicrophone.fill(mix, 0, mix.length, 440, 8000, 0);
        ConcurrentLinkedQueue<short[]> source = new ConcurrentLinkedQueue<>(Arrays.asList(mix));
        List<short[]> played = new CopyOnWriteArrayList<>();
        List<Integer> status = new CopyOnWriteArrayList<>();
        AudioPlayerImpl player = new AudioPlayerImpl();
        player.setParam(new AudioParam());
        player.setAudioDataObtain(source::poll);
        player.setAudioStatusCallback((type, info, extra) -> status.add(type));
        player.setAudioDataCallback((type, data, level) -> played.add(((short[]) data).clone()));
        player.start();
        for (int i = 0; i < 100 && played.size() < 2; i++) {
            Thread.sleep(20);
        }
        player.stop();
        assertEquals(Arrays.asList(0, 1), status);
        assertEquals(2, played.size());
        assertArrayEquals(Arrays.copyOfRange(mix, 160, 320), played.get(1));
    }
}
