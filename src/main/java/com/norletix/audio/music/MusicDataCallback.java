package com.norletix.audio.music;

/**
 * 播放数据回调：type 6 = ShortAudioData (PCM and level).
 */
public interface MusicDataCallback {
    void onData(int type, Object data);
}
