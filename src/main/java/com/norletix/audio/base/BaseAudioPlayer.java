/*
 * Holds a player's settings, callbacks and data source for subclasses, plus a pause handshake with
 * the play thread. pause only raises pauseRequested; the play thread actually stops when a
 * subclass calls onPauseRequest, which waits on pauseLock while the flag and running are both
 * true. resume clears the flag and wakes that wait. running is not set in this class; isWorking
 * reports whatever subclasses put in it.
 */
package com.norletix.audio.base;

import com.norletix.audio.interfaces.AudioDataCallback;
import com.norletix.audio.interfaces.AudioDataObtain;
import com.norletix.audio.interfaces.AudioErrorCallback;
import com.norletix.audio.interfaces.AudioStatusCallback;
import com.norletix.audio.interfaces.IAudioPlayer;
import com.norletix.audio.model.AudioParam;

/**
 * 播放器基类。pauseRequested 为 true 时播放线程在 onPauseRequest 中等待，resume() 唤醒。
 */
public abstract class BaseAudioPlayer<T> implements IAudioPlayer<T> {
    protected volatile boolean running = false;
    protected AudioParam config;
    protected AudioDataObtain<T> dataObtain;
    protected AudioStatusCallback listener;
    protected AudioErrorCallback errorListener;
    protected AudioDataCallback dataListener;
    protected String dataSource;
    protected volatile boolean pauseRequested = false;
    private final Object pauseLock = new Object();

    @Override
    public void setParam(AudioParam param) {
        this.config = param;
    }

    @Override
    public void setAudioDataObtain(AudioDataObtain<T> dataObtain) {
        this.dataObtain = dataObtain;
    }

    @Override
    public void setAudioStatusCallback(AudioStatusCallback callback) {
        this.listener = callback;
    }

    @Override
    public void setAudioDataCallback(AudioDataCallback callback) {
        this.dataListener = callback;
    }

    @Override
    public void setAudioErrorCallback(AudioErrorCallback callback) {
        this.errorListener = callback;
    }

    @Override
    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void start() {
        // A fresh start clears any pause left from the last run, so playback does not block at its
        // first check.
        pauseRequested = false;
    }

    @Override
    public void stop() {
    }

    @Override
    public void pause() {
        pauseRequested = true;
    }

    @Override
    public void resume() {
        synchronized (pauseLock) {
            // The flag is cleared inside the lock so the waiting thread cannot miss it between its
            // check and its wait.
            pauseRequested = false;
            pauseLock.notifyAll();
        }
    }

    /**
     * Blocks the play thread until resume() or stop().
     */
    protected void onPauseRequest() {
        synchronized (pauseLock) {
            while (pauseRequested && running) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early, with the pause still requested.
                    return;
                }
            }
        }
    }

    @Override
    public boolean isWorking() {
        return running;
    }
}
