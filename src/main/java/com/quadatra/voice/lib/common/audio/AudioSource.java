package com.quadatra.voice.lib.common.audio;

import java.io.IOException;

/**
 * Sends a recorded voice file to the file server, giving the URL it is fetched from, or to the
 * speech server, giving its text.
 */
public interface AudioSource {
    String upload(String filePath) throws IOException;

    String speech(String filePath) throws IOException;
}
