/*
 * Reports the start, end, errors and volume of one voice playback.
 */
package com.quadatra.voice.lib.interfaces;

public interface PlayCallback {
    void onStart();

    void onFinish();

    void onError(int code, String message);

    void onVolume(int volumeLevel, float volumeDb);
}
