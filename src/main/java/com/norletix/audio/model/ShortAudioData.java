/*
 * PCM frame; the two-argument constructor sets the samples and the owner context together.
 */
package com.norletix.audio.model;

/**
 * PCM 音频数据
 */
public class ShortAudioData extends AudioData<short[]> {

    public ShortAudioData() {
    }

    public ShortAudioData(short[] data, String context) {
        this.data = data;
        this.context = context;
    }
}
