/*
 * Base state for a recording job: the AudioParam in force, the run flag, and the status, data and
 * error callbacks. It also holds the storage and the short[]-to-byte[] transform, which have no
 * setters here and are left to subclasses.
 */
package com.norletix.audio.interfaces;

import com.lib.commonlib.task.BaseTask;
import com.norletix.audio.model.AudioParam;

/**
 * 音频录制任务基类，由线程池执行；runFlag 清除后录制结束。
 */
public abstract class AudioRecordTask<T> extends BaseTask {

    protected AudioParam audioParam = new AudioParam();
    /**
     * volatile so that setRunFlag(false) from a controlling thread is seen by the thread running
     * the task.
     */
    protected volatile boolean runFlag = false;
    protected boolean recordErrorFlag = false;
    protected AudioStatusCallback audioStatusCallback;
    protected AudioDataCallback audioDataCallback;
    protected AudioErrorCallback audioErrorCallback;
    protected IAudioStrorage audioStrorage;
    protected AudioDataTransform<short[], byte[]> audioDataTransform;

    public AudioParam getAudioParam() {
        return audioParam;
    }

    public void setAudioParam(AudioParam audioParam) {
        this.audioParam = audioParam;
    }

    public void setRunFlag(boolean runFlag) {
        this.runFlag = runFlag;
    }

    public void setAudioStatusCallback(AudioStatusCallback callback) {
        this.audioStatusCallback = callback;
    }

    public void setAudioDataCallback(AudioDataCallback callback) {
        this.audioDataCallback = callback;
    }

    public void setAudioErrorCallback(AudioErrorCallback callback) {
        this.audioErrorCallback = callback;
    }

}
