/*
 * Holds a recorder's parameters, callbacks and output details for subclasses, which provide the
 * recording itself: start, stop and resume do nothing here. recording starts false and is not
 * changed in this class.
 */
package com.norletix.audio.base;

import com.norletix.audio.interfaces.AudioDataCallback;
import com.norletix.audio.interfaces.AudioDataTransform;
import com.norletix.audio.interfaces.AudioErrorCallback;
import com.norletix.audio.interfaces.AudioStatusCallback;
import com.norletix.audio.interfaces.IAudioRecord;
import com.norletix.audio.interfaces.IAudioStrorage;
import com.norletix.audio.model.AudioParam;

/**
 * 录音器基类
 */
public abstract class BaseAudioRecord<T> implements IAudioRecord<T> {
    protected volatile boolean recording = false;
    protected AudioParam recordConfig;
    protected AudioStatusCallback recordStatusCallback;
    protected AudioDataCallback recordDataCallback;
    protected AudioErrorCallback recordErrorCallback;
    protected String recordInfo = "";
    /**
     * Null until a subclass sets it; getFilePath returns it as is.
     */
    protected String filePath;
    /**
     * recordStorage and recordDataTransform have no setter here, so they are assigned by
     * subclasses or by classes in this package.
     */
    protected IAudioStrorage recordStorage;
    /**
     * Its type fixes the direction: short[] data in, byte[] out.
     */
    protected AudioDataTransform<short[], byte[]> recordDataTransform;

    @Override
    public void setParam(AudioParam param) {
        this.recordConfig = param;
    }

    @Override
    public void setAudioStatusCallback(AudioStatusCallback callback) {
        this.recordStatusCallback = callback;
    }

    @Override
    public void setAudioDataCallback(AudioDataCallback callback) {
        this.recordDataCallback = callback;
    }

    @Override
    public void setAudioErrorCallback(AudioErrorCallback callback) {
        this.recordErrorCallback = callback;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void resume() {
    }
}
