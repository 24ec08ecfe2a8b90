/*
 * Stores the directory path and creates it on init; addVoiceFile only logs the path and keeps no
 * record of the files.
 */
package com.quadatra.voice.lib.common;

import com.quadatra.voice.lib.file.VoiceFileManager;
import com.lib.commonlib.utils.MLog;

import java.io.File;

public class DefaultVoiceFileManager implements VoiceFileManager {
    private String voiceDirectory;

    @Override
    public void setVoiceDirectory(String voiceDirectory) {
        this.voiceDirectory = voiceDirectory;
    }

    @Override
    public String getVoiceDirectory() {
        return voiceDirectory;
    }

    @Override
    public void init() {
        // Throws if no directory was set first; mkdirs also creates missing parents, and its false
        // result for an existing directory is ignored.
        new File(voiceDirectory).mkdirs();
    }

    @Override
    public void addVoiceFile(String filePath) {
        MLog.d("voice file : " + filePath);
    }
}
