package com.norletix.audio.codec.utils;

public class Pcm2AmrRateLevel {
    /**
     * Each entry equals its index, so amrWbMode[i] is i.
     */
    public static int[] amrWbMode = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };

    public static final float LEVEL_0 = 4.75f;
    public static final float LEVEL_1 = 5.15f;
    public static final float LEVEL_2 = 5.9f;
    public static final float LEVEL_3 = 6.7f;
    public static final float LEVEL_4 = 7.4f;
    public static final float LEVEL_5 = 7.95f;
    public static final float LEVEL_6 = 10.2f;
    public static final float LEVEL_7 = 12.2f;

    /**
     * Payload sizes per frame type, without the header byte. Both tables have at least 16 entries,
     * so any 4-bit type is in range.
     */
    private static int[] nbFrameSizes = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };
    private static int[] wbFrameSizes = { 17, 23, 32, 36, 40, 46, 50, 58, 60, 5, -1, -1, -1, -1, -1, -1, 0 };

    /**
     * Copies one AMR frame starting at off; the frame type is taken from bits 3-6 of the header byte.
     */
    public static byte[] getEncodeAudio(byte[] data, int off) {
        byte[] out = null;
        // Returns null for an offset outside data, or for a frame that would run past the end.
        if (off < 0 || off >= data.length) {
            return out;
        }
        int first = data[off];
        // The mask keeps a type from 0 to 15 and drops the sign of the byte. For example, header
        // 0x3C gives 0x38 >> 3 = 7, so 31 + 1 = 32 bytes.
        int idx = (first & 0x78) >> 3;
        int len = nbFrameSizes[idx] + 1;
        if (len > 0 && len <= data.length - off) {
            out = new byte[len];
            System.arraycopy(data, off, out, 0, len);
        }
        return out;
    }

    /**
     * Length of the AMR frame starting at off, header byte included.
     */
    public static int getEncodeAudioLen(byte[] data, int off) {
        // No bounds check: an offset outside data throws ArrayIndexOutOfBoundsException.
        int first = data[off];
        int idx = (first & 0x78) >> 3;
        return nbFrameSizes[idx] + 1;
    }

    /**
     * Length of the AMR-WB frame starting at off, header byte included.
     */
    public static int getEncodeAudioAmrwbLen(byte[] data, int off) {
        int first = data[off];
        int idx = (first & 0x78) >> 3;
        // Types 10 to 15 hold -1 in the table and so give 0.
        return wbFrameSizes[idx] + 1;
    }

    /**
     * @param type
     *            AMR-WB mode, 0 to 8
     * @return frame length of the mode plus one header byte, or -1 for an unknown mode
     */
    public static int getAmrwbFrameLen(int type) {
        int len = -1;
        switch (type) {
        // Same as wbFrameSizes[type] + 1 for modes 0 to 8; for example, mode 8 gives 61.
        case 8:
            len = wbFrameSizes[8] + 1;
            break;
        case 7:
            len = wbFrameSizes[7] + 1;
            break;
        case 6:
            len = wbFrameSizes[6] + 1;
            break;
        case 5:
            len = wbFrameSizes[5] + 1;
            break;
        case 4:
            len = wbFrameSizes[4] + 1;
            break;
        case 3:
            len = wbFrameSizes[3] + 1;
            break;
        case 2:
            len = wbFrameSizes[2] + 1;
            break;
        case 1:
            len = wbFrameSizes[1] + 1;
            break;
        case 0:
            len = wbFrameSizes[0] + 1;
            break;
        default:
            len = -1;
            break;
        }
        return len;
    }

    /**
     * @param type
     *            AMR mode, 0 to 7
     * @return bytes for the mode, or -1 for an unknown mode
     */
    public static int getAmrFrameLen(int type) {
        int len = -1;
        // Each value equals nbFrameSizes[type] + 1, the length getEncodeAudioLen reports; for
        // example, mode 7 gives 32.
        if (type == 7) {
            len = 32;
        }
        else if (type == 6) {
            len = 27;
        }
        else if (type == 5) {
            len = 21;
        }
        else if (type == 4) {
            len = 20;
        }
        else if (type == 3) {
            len = 18;
        }
        else if (type == 2) {
            len = 16;
        }
        else if (type == 1) {
            len = 14;
        }
        else if (type == 0) {
            len = 13;
        }
        else {
            len = -1;
        }
        return len;
    }

    public static long getPerFrameTime(int rate) {
        // Only 16000 Hz gives 10; 8000 Hz and every other rate give 20.
        long timeStamp = 20;
        if (rate == 8000) {
            timeStamp = 20;
        }
        else if (rate == 16000) {
            timeStamp = 10;
        }
        return timeStamp;
    }
}
