/*
 * Reports on a recording: onStart and onError give back the RecordParam used, onFinish the
 * finished VoiceFileInfo, and onVolume the level.
 */
package com.quadatra.voice.lib.interfaces;

import com.quadatra.voice.lib.model.RecordParam;
import com.quadatra.voice.lib.model.VoiceFileInfo;

public interface RecordCallback {
    void onStart(RecordParam recordParam);

    void onFinish(VoiceFileInfo voiceFile);

    void onError(int code, String message, RecordParam recordParam);

    void onVolume(int volumeLevel, float volumeDb);
}
