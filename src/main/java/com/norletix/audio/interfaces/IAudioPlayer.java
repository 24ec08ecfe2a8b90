/*
 * Playback contract for data of type T: input comes through addData, an AudioDataObtain or a data
 * source path, and status, data and errors go out through the three callbacks.
 */
package com.norletix.audio.interfaces;

import com.norletix.audio.model.AudioParam;

/**
 * 音频播放接口
 */
public interface IAudioPlayer<T> {
    void setParam(AudioParam param);

    void setAudioDataObtain(AudioDataObtain<T> dataObtain);

    void setAudioStatusCallback(AudioStatusCallback callback);

    void setAudioDataCallback(AudioDataCallback callback);

    void setAudioErrorCallback(AudioErrorCallback callback);

    void setDataSource(String dataSource);

    void start();

    void stop();

    void pause();

    void resume();

    void addData(T data);

    boolean isWorking();
}
