/*
 * Plays one voice file at a time on a single background thread, wrapping each request in a
 * VoicePlayerTask. Starting a new file first stops the current one, so the task, its future and
 * its reference are replaced together. Stopping clears the caller's callback, stops the task and
 * cancels its future.
 */
package com.quadatra.voice.lib.task;

import android.media.AudioManager;

import com.quadatra.voice.lib.audio.VoiceEngine;
import com.quadatra.voice.lib.interfaces.PlayCallback;
import com.quadatra.voice.lib.interfaces.VoicePlayService;
import com.quadatra.voice.lib.model.VoiceParam;
import com.lib.commonlib.utils.MLog;
import com.norletix.audio.model.AudioParam;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 语音播放 服务类
 */
public class VoicePlayer implements VoicePlayService {

    private ExecutorService executor;
    /**
     * Held weakly. While the task runs the executor keeps it alive, and once it is gone isPlaying
     * reports false.
     */
    private WeakReference<VoicePlayerTask> playerRef;
    private Future<?> playFuture;
    private VoiceParam voiceParam;

    public VoicePlayer(VoiceParam voiceParam) {
        executor = Executors.newSingleThreadExecutor();
        this.voiceParam = voiceParam;
    }

    @Override
    public boolean isPlaying() {
        if (playFuture != null && playerRef != null && playerRef.get() != null) {
            return playerRef.get().isPlay();
        }
        return false;
    }

    @Override
    public void startPlayVoice(String filePath, PlayCallback callback) {
        // Stops any current playback first, so only one task plays and the old callback gets no
        // further events.
        stopPlayVoice();
        VoicePlayerTask voiceFilePlayTask = new VoicePlayerTask();
        AudioParam audioParam = new AudioParam();
        // Uses the stream type from voiceParam when the engine is already playing, and the music
        // stream otherwise.
        if (VoiceEngine.getInstance().isPlaying()) {
            MLog.i("is play ing ");
            audioParam.setStreamType(voiceParam.getStreamType());
        } else {
            //默认使用音乐流播放
            MLog.i("is not play, music play ");
            audioParam.setStreamType(AudioManager.STREAM_MUSIC);
        }
        voiceFilePlayTask.setAudioParam(audioParam);
        voiceFilePlayTask.setDataSource(filePath);
        voiceFilePlayTask.setCallback(callback);
        voiceFilePlayTask.start();
        playerRef = new WeakReference<VoicePlayerTask>(voiceFilePlayTask);
        playFuture = executor.submit(voiceFilePlayTask);
    }


    @Override
    public void stopPlayVoice() {
        if (playerRef != null) {
            MLog.i("voiceFilePlayTask stop");
            VoicePlayerTask task = playerRef.get();
            if (task != null) {
                // The callback is cleared before stopping, so the caller hears nothing more from
                // the old task, including events posted during stop.
                task.setCallback(null);
                task.stop();
            }
            playerRef = null;
        }
        if (playFuture != null) {
            MLog.i("voiceFilePlayTask future cancel");
            // Passing true interrupts the worker thread if the task is still running.
            playFuture.cancel(true);
            playFuture = null;
        }

    }


}
