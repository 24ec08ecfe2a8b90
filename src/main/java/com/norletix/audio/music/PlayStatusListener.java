package com.norletix.audio.music;

/**
 * 播放状态回调：0 = start, 1 = finish, 3 = error, 4 = pause, 5 = resume, 6 = seek.
 */
public interface PlayStatusListener {
    void onStatus(int status, String info);
}
