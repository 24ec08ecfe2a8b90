/*
 * Carries the settings passed to VoiceService.init. The Builder sets only streamType, so version,
 * audioFormat and sampleSize change only through setters. env has no setter and keeps its initial
 * 0.
 */
package com.quadatra.voice.lib.model;

/**
 * Version 2 (the default) selects the room service the game's messages are built for; env 0 the
 * test servers, 1 production.
 */
public class VoiceParam {
    private int version = 2;
    private int env = 0;
    private byte audioFormat = 1;
    private int sampleSize = 8000;
    private int streamType = 0;

    public static Builder create() {
        return new Builder();
    }

    private VoiceParam() {
        // for JSON
    }

    /**
     * Copies only streamType; for example, create().setStreamType(3).builder() gives version 2,
     * env 0, audioFormat 1, sampleSize 8000 and streamType 3.
     */
    public VoiceParam(Builder builder) {
        this.streamType = builder.streamType;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getEnv() {
        return env;
    }

    public byte getAudioFormat() {
        return audioFormat;
    }

    public void setAudioFormat(byte audioFormat) {
        this.audioFormat = audioFormat;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public void setSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
    }

    public int getStreamType() {
        return streamType;
    }

    public static class Builder {
        private int streamType = 0;

        public Builder setStreamType(int streamType) {
            this.streamType = streamType;
            return this;
        }

        public VoiceParam builder() {
            return new VoiceParam(this);
        }
    }
}
