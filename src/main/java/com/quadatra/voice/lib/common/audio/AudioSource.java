package com.quadatra.voice.lib.common.audio;

import java.io.IOException;

/**
 * Sends a recorded voice file to the file server; gives the URL it is fetched from.
 */
public interface AudioSource {
    String upload(String filePath) throws IOException;
}
