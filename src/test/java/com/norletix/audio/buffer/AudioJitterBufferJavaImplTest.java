/*
 * Checks that each getData call returns at most one packet per added user, that packets for a user
 * never added are not returned, and that a removed user's remaining packets stop being returned.
 */
package com.norletix.audio.buffer;

import static org.junit.Assert.assertEquals;

import com.norletix.audio.model.AudioParam;
import com.norletix.audio.model.ByteAudioData;

import org.junit.Test;

public class AudioJitterBufferJavaImplTest {

    private static ByteAudioData packet(AudioJitterBufferJavaImpl buffer, String user) {
        // Packets come from the buffer's own obtain, with the user name stored as the context.
        ByteAudioData data = buffer.obtain();
        data.setContext(user);
        data.setData(new byte[]{1});
        return data;
    }

    @Test
    public void givesOnePacketPerEnabledUserPerPull() {
        AudioJitterBufferJavaImpl buffer = new AudioJitterBufferJavaImpl();
        buffer.setParam(new AudioParam());
        buffer.init();
        buffer.addBuffer("a");
        buffer.addBuffer("b");
        for (int i = 0; i < 2; i++) {
            buffer.addData(packet(buffer, "a"));
        }
        buffer.addData(packet(buffer, "b"));
        buffer.addData(packet(buffer, "unknown"));
        // The first pull gives one packet from a and one from b. The second gives a's remaining
        // packet. After a is removed, the pull gives none.
        assertEquals(2, buffer.getData().size());
        assertEquals(1, buffer.getData().size());
        buffer.removeBuffer("a");
        assertEquals(0, buffer.getData().size());
    }
}
