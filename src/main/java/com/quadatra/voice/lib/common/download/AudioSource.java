package com.quadatra.voice.lib.common.download;

import com.lib.commonlib.http.HttpRequestCallback;

/**
 * Fetches a voice file; the callback gets the local path.
 */
public interface AudioSource {
    void download(String url, String localPath, HttpRequestCallback<String> callback);
}
