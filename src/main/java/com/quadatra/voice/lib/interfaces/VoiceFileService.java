package com.quadatra.voice.lib.interfaces;

/**
 * Voice messages: record (and upload) a file, play a file or a URL.
 */
public interface VoiceFileService extends VoiceRecordService, VoicePlayService {
    void startPlayVoiceByUrl(String voiceUrl, String voiceFileId, PlayCallback playCallback);
}
