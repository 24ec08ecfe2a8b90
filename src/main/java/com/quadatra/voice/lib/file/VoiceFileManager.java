package com.quadatra.voice.lib.file;

/**
 * Keeps the voice files of the library in one directory.
 */
public interface VoiceFileManager {
    void setVoiceDirectory(String voiceDirectory);

    String getVoiceDirectory();

    void init();

    void addVoiceFile(String filePath);
}
