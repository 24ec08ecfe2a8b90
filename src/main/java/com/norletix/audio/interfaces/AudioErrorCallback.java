package com.norletix.audio.interfaces;

/**
 * 音频错误回调。0 = create file, 1 = open stream, 2 = init, write or close.
 */
public interface AudioErrorCallback {
    void onError(int code, String msg);
}
