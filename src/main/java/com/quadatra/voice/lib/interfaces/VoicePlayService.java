/*
 * Plays one local voice file, reporting through a PlayCallback, and can stop it.
 */
package com.quadatra.voice.lib.interfaces;

public interface VoicePlayService {
    boolean isPlaying();

    void startPlayVoice(String filePath, PlayCallback callback);

    void stopPlayVoice();
}
