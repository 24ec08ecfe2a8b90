/*
 * Starts and stops a recording described by a RecordParam, reporting to a RecordCallback.
 */
package com.quadatra.voice.lib.interfaces;

import com.quadatra.voice.lib.model.RecordParam;

public interface VoiceRecordService {
    boolean isRecording();

    void startVoiceRecord(RecordParam recordParam, RecordCallback recordCallback);

    void stopVoiceRecord();
}
