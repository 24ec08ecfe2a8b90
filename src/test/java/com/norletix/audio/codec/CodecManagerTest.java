/*
 * Encodes three 160-sample frames of a 300 Hz tone at 8 kHz into one packet for each codec type.
 * It then checks that the packet splits back into frames that each decode to 160 samples, with one
 * voice run and a level near 75. Type 0 gives fixed 32-byte frames, while each type 1 frame starts
 * with its own length byte. The last test checks that Mix adds samples across users and clips to
 * the 16-bit range.
 */
package com.norletix.audio.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norletix.audio.FakeMicrophone;
import com.norletix.audio.codec.config.CodecParam;
import com.norletix.audio.codec.utils.Pcm2AmrRateLevel;
import com.norletix.audio.mix.Mix;
import com.norletix.audio.utils.AudioDataUtils;
import com.smart.audio.SmartCodecJni;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CodecManagerTest {
    /**
     * The manager is a singleton, so setUp releases it and then sets param, binding and init in
     * that order before each test.
     */
    private final CodecManager codec = CodecManager.getInstance();

    @Before
    public void setUp() {
        codec.release();
        codec.setCodecParam(new CodecParam());
        codec.setCodecJni(new SmartCodecJni());
        codec.init();
    }

    /**
     * Encodes three 20 ms frames into one packet, as the live voice sends them.
     */
    private byte[] encodePacket(int type) {
        codec.openEncodeHandler("me", type, 0, 0);
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        // encode writes into this 160-byte buffer and returns how many bytes it used, and only
        // that many bytes are appended.
        byte[] frame = new byte[160];
        short[] pcm = new short[160];
        for (int i = 0; i < 3; i++) {
            // Passing position i*160 continues the tone across frames, so the three frames form
            // one unbroken wave.
            FakeMicrophone.fill(pcm, 0, 160, 300, 8000, i * 160);
            int len = codec.encode("me", pcm, frame, 0);
            packet.write(frame, 0, len);
        }
        // The handler is closed before returning, so each call opens a fresh one for "me".
        codec.closeEncodeHandler("me");
        return packet.toByteArray();
    }

    private void assertDecodesToVoiceFrame(String user, byte[] frame) {
        short[] out = new short[160];
        assertEquals(160, codec.decode(user, frame, out));
        assertEquals(1, codec.vadActiveVoiceRun(out, 8000));
        // The level must be within 4 of 75, that is, 71 to 79.
        assertTrue(Math.abs(AudioDataUtils.computeLevel(out) - 75) <= 4);
    }

    @Test
    public void amrPacketSplitsIntoFramesThatDecode() {
        byte[] packet = encodePacket(0);
        // Three frames of 32 bytes each make 96 bytes.
        assertEquals(3 * 32, packet.length);
        codec.openDecodeHandler("user", 0);
        for (int off = 0; off < packet.length; off += 32) {
            assertEquals(32, Pcm2AmrRateLevel.getEncodeAudioLen(packet, off));
            assertDecodesToVoiceFrame("user", Arrays.copyOfRange(packet, off, off + 32));
        }
    }

    @Test
    public void opusPacketSplitsByLengthByteIntoFramesThatDecode() {
        byte[] packet = encodePacket(1);
        codec.openDecodeHandler("user", 1);
        int off = 0;
        for (int i = 0; i < 3; i++) {
            // The byte at the frame start is the whole frame's length, counting that byte itself.
            // It is read as a signed byte.
            int len = packet[off];
            assertDecodesToVoiceFrame("user", Arrays.copyOfRange(packet, off, off + len));
            off += len;
        }
        // The frames must cover the packet exactly, with no bytes left over.
        assertEquals(packet.length, off);
    }

    @Test
    public void mixAddsUsersFramesAndClips() {
        ArrayList<short[]> frames = new ArrayList<>();
        frames.add(new short[]{1000, 30000, -30000});
        frames.add(new short[]{-200, 10000, -10000});
        // 1000 - 200 = 800. 30000 + 10000 = 40000, which clips to 32767. -40000 clips to -32768.
        assertArrayEquals(new short[]{800, 32767, -32768}, Mix.mixAudio(frames, 3, new short[3]));
    }
}
