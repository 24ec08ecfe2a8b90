/*
 * Turns the music player's raw status codes and audio data into PlayCallback events. The
 * constructor registers the task as its own status listener and data callback. Each data block
 * becomes a volume report posted through the inherited handler. Status codes map to start, finish
 * and error calls.
 */
package com.quadatra.voice.lib.task;

import com.quadatra.voice.lib.interfaces.PlayCallback;
import com.norletix.audio.model.ShortAudioData;
import com.norletix.audio.music.MusicDataCallback;
import com.norletix.audio.music.MusicPlayerTaskImpl;
import com.norletix.audio.music.PlayStatusListener;

/**
 * 音频文件播放 封装类
 */
public class VoicePlayerTask extends MusicPlayerTaskImpl implements
        MusicDataCallback, PlayStatusListener {

    private PlayCallback callback;

    public VoicePlayerTask() {
        super();
        setStatusListener(this);
        setMusicDataCallback(this);
    }

    public void setCallback(PlayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onData(int type, Object data) {
        ShortAudioData shortAudioData = (ShortAudioData) data;
        // Reads the data as ShortAudioData and forwards its level and average power.
        notifyVolume(shortAudioData.getLevel(), shortAudioData.getAgvPower());
    }

    private void notifyVolume(final int level, final float power) {
        // Posted through the handler so onVolume runs on that handler's thread. The callback is
        // read when the post runs, so clearing it beforehand silences pending reports.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onVolume(level, power);
                }
            }
        });
    }

    @Override
    public void onStatus(int status, String info) {
        // Status 0 reports start, 1 reports finish, and 3 reports an error with code 10012 and the
        // given info. Any other status is ignored.
        switch (status) {
            case 0:
                if (callback != null) {
                    callback.onStart();
                }
                break;
            case 1:
                if (callback != null) {
                    callback.onFinish();
                }
                break;
            case 3:
                if (callback != null) {
                    callback.onError(10012, info);
                }
                break;
            default:
                break;
        }
    }
}
