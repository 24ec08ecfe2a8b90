/*
 * Controls playback of the one file set by setDataSource. The three duration getters report the
 * same kinds of values as PlayProgressCallback.onProgress, and state changes go to
 * PlayStatusListener.
 */
package com.norletix.audio.music;

/**
 * 音乐（音频文件）播放接口，时间单位为微秒。
 */
public interface MusicPlayer {
    void setDataSource(String filePath);

    void start();

    void stop();

    void reset();

    void pause();

    void resume();

    boolean isPlay();

    boolean isPause();

    void seekTo(long position);

    long getDuration();

    long getPlayedDuration();

    long getRemainDuration();

    void setStatusListener(PlayStatusListener playStatusListener);

    void setPlayProgressCallback(PlayProgressCallback playProgressCallback);
}
