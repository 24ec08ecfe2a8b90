/*
 * Per-user integer level, on the same scale as AudioDataUtils.computeLevel.
 */
package com.norletix.audio.interfaces;

/**
 * 用户音量电平回调 (0~100)。
 */
public interface VolumeCallback {
    void onVolumeLevel(String userId, int level);
}
