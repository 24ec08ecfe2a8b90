package com.norletix.audio.interfaces;

/**
 * 音频数据回调。type 2 = short[] PCM, 4 = encoded data.
 */
public interface AudioDataCallback {
    void onData(int type, Object data, int level);
}
