/*
 * A mutable holder that RecordCallback.onFinish receives, with fields for the file path, duration,
 * URL and text of a recording, each set through its setter.
 */
package com.quadatra.voice.lib.model;

public class VoiceFileInfo {
    private String filePath;
    private long duration;
    private String url;
    private String text;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
