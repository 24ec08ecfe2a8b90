/*
 * Mixes 16-bit PCM frames by adding the samples at each index in an int and clamping the sum to
 * the short range, so loud overlaps saturate instead of wrapping. The fixed-count overloads and
 * the first list overload allocate a new array; the last overload writes into an array the caller
 * passes.
 */
package com.norletix.audio.mix;

import java.util.ArrayList;

public class Mix {

    public static short[] mixAudio(short[] data1, short data2[], int length) {
        short[] data = new short[length];
        for (int i = 0; i < length; i++) {
            // Every input must hold at least length samples. Example: 30000 + 10000 = 40000, which
            // clamps to 32767; without the clamp the cast would give -25536.
            int sum = data1[i] + data2[i];
            if (sum > 0x7fff) sum = 0x7fff;
            if (sum < -0x8000) sum = -0x8000;
            data[i] = (short) (sum);
        }
        return data;
    }

    public static short[] mixAudio(short[] data1, short data2[], short data3[], int length) {
        short[] data = new short[length];
        for (int i = 0; i < length; i++) {
            int sum = data1[i] + data2[i] + data3[i];
            if (sum > 0x7fff) sum = 0x7fff;
            if (sum < -0x8000) sum = -0x8000;
            data[i] = (short) (sum);
        }
        return data;
    }

    public static short[] mixAudio(short[] data1, short data2[], short data3[], short data4[], int length) {
        short[] data = new short[length];
        for (int i = 0; i < length; i++) {
            int sum = data1[i] + data2[i] + data3[i] + data4[i];
            if (sum > 0x7fff) sum = 0x7fff;
            if (sum < -0x8000) sum = -0x8000;
            data[i] = (short) (sum);
        }
        return data;
    }

    public static short[] mixAudio(short[] data1, short data2[], short data3[], short data4[], short data5[], int length) {
        short[] data = new short[length];
        for (int i = 0; i < length; i++) {
            int sum = data1[i] + data2[i] + data3[i] + data4[i] + data5[i];
            if (sum > 0x7fff) sum = 0x7fff;
            if (sum < -0x8000) sum = -0x8000;
            data[i] = (short) (sum);
        }
        return data;
    }

    public static short[] mixAudio(short[] data1, short data2[], short data3[], short data4[], short data5[], short data6[], int length) {
        short[] data = new short[length];
        for (int i = 0; i < length; i++) {
            // Even six samples of -32768 sum to -196608, which fits an int, so the sum cannot
            // overflow before the clamp.
            int sum = data1[i] + data2[i] + data3[i] + data4[i] + data5[i] + data6[i];
            if (sum > 0x7fff) sum = 0x7fff;
            if (sum < -0x8000) sum = -0x8000;
            data[i] = (short) (sum);
        }
        return data;
    }

    public static short[] mixAudio(ArrayList<short[]> list, int length) {
        // Returns null for a null or empty list.
        if (list == null || list.size() == 0) return null;
        // The output takes the first frame's length while the loop runs to length, so length must
        // not exceed it, and any positions past length stay 0.
        short mixShort[] = new short[list.get(0).length];
        for (int i = 0; i < length; i++) {
            int sum = 0;
            for (int j = 0; j < list.size(); j++) {
                sum += list.get(j)[i];
            }

            if (sum > 0x7fff) sum = 0x7fff;
            if (sum < -0x8000) sum = -0x8000;
            mixShort[i] = (short) (sum);
        }
        return mixShort;
    }

    public static short[] mixAudio(ArrayList<short[]> list, int length, short mixShort[]) {
        // Nothing is allocated or checked: mixShort and every list entry need at least length
        // elements, and an empty list fills the first length positions with 0.
        for (int i = 0; i < length; i++) {
            int sum = 0;
            for (int j = 0; j < list.size(); j++) {
                sum += list.get(j)[i];
            }

            if (sum > 0x7fff) sum = 0x7fff;
            if (sum < -0x8000) sum = -0x8000;
            mixShort[i] = (short) (sum);
        }
        return mixShort;
    }
}
