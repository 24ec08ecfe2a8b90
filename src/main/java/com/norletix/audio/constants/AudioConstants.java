package com.norletix.audio.constants;

/**
 * 音频常量
 */
public class AudioConstants {
    /**
     * AMR 文件头
     */
    public static final byte[] AMR_HEAD = "#!AMR\n".getBytes();
    /**
     * AMR-WB 文件头
     */
    public static final byte[] AMR_HEAD_WB = "#!AMR-WB\n".getBytes();
}
