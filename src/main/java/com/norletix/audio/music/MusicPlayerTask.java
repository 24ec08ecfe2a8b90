package com.norletix.audio.music;

import com.lib.commonlib.task.BaseTask;
import com.lib.commonlib.utils.MLog;

/**
 * Base state for a player whose work runs on a task thread. The play and pause flags are volatile
 * because other threads set them and the running loop polls them.
 */
public abstract class MusicPlayerTask extends BaseTask implements MusicPlayer {

    protected String filePath;
    protected volatile boolean playFlag = false;
    protected long duration = 0;
    protected long playedDuration = 0;
    protected long remainDuration = 0;
    protected PlayStatusListener playStatusListener;
    protected PlayStatusListener playListener;
    protected MusicDataCallback musicDataCallback;
    protected PlayProgressCallback playProgressCallback;
    protected long seekPostion = 0;
    protected long seekPostionCache = 0;

    @Override
    public boolean isPlay() {
        return playFlag;
    }

    @Override
    public void start() {
        playFlag = true;
    }

    @Override
    public void stop() {
        playFlag = false;
    }

    @Override
    public void reset() {

    }

    /**
     * Each player's own monitor object for pauseAction and resume.
     */
    protected final Object pause = new Object();
    protected volatile boolean pauseFlag = false;

    @Override
    public boolean isPause() {
        return pauseFlag;
    }

    @Override
    public void pause() {
        pauseFlag = true;
    }

    @Override
    public void resume() {
        // Clear the flag before notifying, so a woken loop does not see pauseFlag still set.
        pauseFlag = false;
        synchronized (pause) {
            pause.notify();
        }
    }

    /**
     * Blocks the calling playback thread while paused, until resume() notifies. An interrupt also
     * ends the wait, and play goes on. The flag is checked again under the lock, so a resume just
     * before the wait is not lost.
     */
    protected void pauseAction() {
        if (pauseFlag) {
            synchronized (pause) {
                try {
                    MLog.i("pause play music");
                    while (pauseFlag) {
                        pause.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void seekTo(long position) {
        // The position is clamped to the range 0 to duration, in the unit of duration. With
        // duration 5000000, a request of 7000000 becomes 5000000 and -3 becomes 0. The reset cache
        // makes the playing loop seek even when the target equals the last one, such as 0 at the
        // start.
        if (position < 0) {
            position = 0;
        }
        seekPostion = position > duration ? duration : position;
        seekPostionCache = -1;
    }

    @Override
    public long getPlayedDuration() {
        return playedDuration;
    }

    @Override
    public long getRemainDuration() {
        return remainDuration;
    }

    /**
     * Holds the last seek position the playing loop has applied, or -1 while a seek is pending.
     */
    public long getSeekPostionCache() {
        return seekPostionCache;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void setDataSource(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void setStatusListener(PlayStatusListener playStatusListener) {
        this.playStatusListener = playStatusListener;
    }

    public void setListener(PlayStatusListener playListener) {
        this.playListener = playListener;
    }

    public void setMusicDataCallback(MusicDataCallback musicDataCallback) {
        this.musicDataCallback = musicDataCallback;
    }

    @Override
    public void setPlayProgressCallback(PlayProgressCallback playProgressCallback) {
        this.playProgressCallback = playProgressCallback;
    }

}
