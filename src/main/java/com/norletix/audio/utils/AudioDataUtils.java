/*
 * Static helpers on 16-bit PCM: level metering, volume scaling with clipping, byte-to-sample
 * conversion and stereo downmix; the copying helpers stop at whichever array runs out first.
 */
package com.norletix.audio.utils;

/**
 * 音频数据处理工具类
 */
public class AudioDataUtils {

    /**
     * 计算电平：均方根的分贝值 (0~100)，静音为 0，满幅约 90。
     */
    public static int computeLevel(short[] data) {
        if (data == null || data.length == 0) {
            return 0;
        }
        double sum = 0;
        for (short s : data) {
            // s * s is int math; the largest square, (-32768)², is 2^30 and fits.
            sum += s * s;
        }
        double rms = Math.sqrt(sum / data.length);
        // Below rms 1 the log would go negative, hence 0; rms 100 gives 20 × 2 = 40.
        return rms < 1 ? 0 : (int) Math.min(100, 20 * Math.log10(rms));
    }

    /**
     * 调整音量，src 与 dst 可以是同一数组。
     */
    public static void adjustVolume(short[] src, short[] dst, float scale) {
        for (int i = 0; i < src.length && i < dst.length; i++) {
            int v = (int) (src[i] * scale);
            // Clamps overflow: 20000 at scale 2 gives 40000, which is stored as 32767.
            dst[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
        }
    }

    /**
     * 字节数组转 short 数组，字节序为 MediaCodec 输出的本机小端序。
     */
    public static void toShortBigArray(byte[] src, short[] dst) {
        for (int i = 0; i < dst.length && 2 * i + 1 < src.length; i++) {
            // The low byte is masked and the high byte keeps its sign: bytes 0x34, 0x12 give
            // 0x1234.
            dst[i] = (short) ((src[2 * i] & 0xff) | (src[2 * i + 1] << 8));
        }
    }

    /**
     * 双声道转单声道，取左右声道的平均值。
     */
    public static void twoChannelToOne(short[] stereo, short[] mono) {
        for (int i = 0; i < mono.length && 2 * i + 1 < stereo.length; i++) {
            mono[i] = (short) ((stereo[2 * i] + stereo[2 * i + 1]) / 2);
        }
    }
}
