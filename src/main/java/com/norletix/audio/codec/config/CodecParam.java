package com.norletix.audio.codec.config;

/**
 * 编解码参数
 */
public class CodecParam {
    public int sampleSizeInHz = 8000;
    /**
     * 编码格式：1 = AMR, 0 = Opus
     */
    public int audioCodeFormat = 1;
    public int framesPerBuffer = 160;
    public int aecLoopCount = 1;
    public boolean jniPlayRecordFlag = false;
    /**
     * AAC 编码的采样率及每帧 PCM 长度
     */
    public int sendSampleSizeInHz = 8000;
    public int aacPcmEncodeLen;
    /**
     * 回声消除时传给 ProcessCaptureData 的参数
     */
    public int voice = 0;
}
