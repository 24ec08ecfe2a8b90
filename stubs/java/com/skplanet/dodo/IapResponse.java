package com.skplanet.dodo;

import java.nio.charset.StandardCharsets;

/** Stand-in for the T-store plugin's response content (see IapPlugin). */
public class IapResponse {
    private final String content;

    IapResponse(String content) {
        this.content = content;
    }

    public int getContentLength() {
        return content.getBytes(StandardCharsets.UTF_8).length;
    }

    public String getContentEncoding() {
        return "UTF-8";
    }

    public String getContentToString() {
        return content;
    }
}
