package com.evmeren.rxjh;

/**
 * A finished voice recording, handed to the main handler as MSG_VOICE_RECORD_CREATED.
 */
public class RecordMessage {
    public String filePath;
    public long voiceDuration;
    public String url;
    public String text;

    public RecordMessage(String filePath, long voiceDuration, String url, String text) {
        this.filePath = filePath;
        this.voiceDuration = voiceDuration;
        this.url = url;
        this.text = text;
    }
}
