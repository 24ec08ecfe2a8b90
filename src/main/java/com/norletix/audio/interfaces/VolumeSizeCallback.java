/*
 * Per-user volume as a float, the fractional twin of VolumeCallback.
 */
package com.norletix.audio.interfaces;

/**
 * 用户音量大小回调 (0F~1F)。
 */
public interface VolumeSizeCallback {
    void onVolumeLevel(String userId, float volume);
}
