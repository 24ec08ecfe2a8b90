package com.norletix.audio.interfaces;

/**
 * 音频状态回调。0 = start, 1 = stop or finish, 2 = error.
 */
public interface AudioStatusCallback {
    void onStatus(int type, String info, String extra);
}
