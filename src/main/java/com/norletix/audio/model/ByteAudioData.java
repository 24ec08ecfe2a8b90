/*
 * Encoded packet: a byte[] payload plus a codec byte; AudioJitterBufferJavaImpl pools these
 * objects through obtain and cache.
 */
package com.norletix.audio.model;

/**
 * 编码后的音频数据包
 */
public class ByteAudioData extends AudioData<byte[]> {
    /**
     * 编码格式：1 = AMR, 0 = Opus
     */
    private byte voiceEncodeType;

    public byte getVoiceEncodeType() {
        return voiceEncodeType;
    }

    public void setVoiceEncodeType(byte voiceEncodeType) {
        this.voiceEncodeType = voiceEncodeType;
    }
}
