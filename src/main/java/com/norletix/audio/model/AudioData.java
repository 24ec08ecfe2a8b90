/*
 * Base for one unit of audio: a payload of type T with its owner's context, level, average power,
 * channel, sample rate and time stamp. ByteAudioData and ShortAudioData fix T to byte[] and
 * short[]. The jitter buffer routes packets by context, so a packet whose context is null or
 * unregistered is dropped there.
 */
package com.norletix.audio.model;

/**
 * 音频数据基类
 */
public class AudioData<T> {
    protected T data;
    protected String context;
    protected int level;
    protected float agvPower;
    protected int channel;
    protected int sampleRate;
    protected long timeStamp;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public float getAgvPower() {
        return agvPower;
    }

    public void setAgvPower(float agvPower) {
        this.agvPower = agvPower;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
