/*
 * Settings for one audio session: sample rate, frames per buffer, codec and frames per packet,
 * plus Android stream, channel, encoding and track-mode constants from AudioManager, AudioFormat
 * and AudioTrack.
 */
package com.norletix.audio.model;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * 音频参数
 */
public class AudioParam {
    public static final int C_TRUE = 1;
    public static final int C_FALSE = 0;
    /**
     * 每次采集、播放的帧数：8000 Hz 为 160 (20 ms)，16000 Hz AMR-WB 为 320。
     */
    public static int FRAMES_PER_BUFFER = 160;

    public int sampleSizeInHz = 8000;
    /**
     * Copied from the static when an instance is built, so changing FRAMES_PER_BUFFER later
     * affects only instances made afterwards.
     */
    public int framesPerBuffer = FRAMES_PER_BUFFER;
    /**
     * 编码格式：1 = AMR, 0 = Opus
     */
    public byte audioCodeFormat = 1;
    /**
     * 每个数据包包含的编码帧数
     */
    public int codeNum = 3;
    public int streamType = AudioManager.STREAM_VOICE_CALL;
    public int aecLoopCount = 1;
    public int channelConfigRecord = AudioFormat.CHANNEL_IN_MONO;
    public int channelConfigPlay = AudioFormat.CHANNEL_OUT_MONO;
    public int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public int mode = AudioTrack.MODE_STREAM;
    public int channels = 1;
    /**
     * Matches ENCODING_PCM_16BIT: a 160-frame mono buffer is 160 × 2 = 320 bytes.
     */
    public int bitsPerSample = 16;
    public int bufferSizeFactor = 2;
    public int callbackBufferSizeMs = 10;
    public boolean audioBufferSortFlag = false;
    private boolean jniPlayRecordFlag = false;

    public void setSampleSizeInHz(int sampleSizeInHz) {
        this.sampleSizeInHz = sampleSizeInHz;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public boolean getJniPlayRecordFlag() {
        return jniPlayRecordFlag;
    }

    public void setJniPlayRecordFlag(boolean jniPlayRecordFlag) {
        this.jniPlayRecordFlag = jniPlayRecordFlag;
    }
}
