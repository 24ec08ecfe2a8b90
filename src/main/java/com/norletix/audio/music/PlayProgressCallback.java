/*
 * Its three values parallel MusicPlayer's duration, played and remaining getters.
 */
package com.norletix.audio.music;

/**
 * 播放进度回调，单位微秒。
 */
public interface PlayProgressCallback {
    void onProgress(long duration, long played, long remain);
}
