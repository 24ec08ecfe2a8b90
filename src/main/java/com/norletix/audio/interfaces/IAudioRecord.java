/*
 * Capture contract for type T: setParam and three callbacks configure it, while start, stop and
 * resume drive it.
 */
package com.norletix.audio.interfaces;

import com.norletix.audio.model.AudioParam;

/**
 * 音频录制接口
 */
public interface IAudioRecord<T> {
    void setParam(AudioParam param);

    void setAudioStatusCallback(AudioStatusCallback callback);

    void setAudioDataCallback(AudioDataCallback callback);

    void setAudioErrorCallback(AudioErrorCallback callback);

    void start();

    void stop();

    void resume();

    void addData(T data);
}
