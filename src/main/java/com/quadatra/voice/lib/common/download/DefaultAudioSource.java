/*
 * Each download runs on a new thread named voice-download and reports from that thread. The body
 * streams into localPath plus .part, that file is renamed once the stream ends, and any
 * IOException deletes the partial file and goes to onError.
 */
package com.quadatra.voice.lib.common.download;

import com.lib.commonlib.http.HttpRequestCallback;
import com.lib.commonlib.utils.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET on a thread of its own, into a temporary file renamed to the local path when whole.
 */
public class DefaultAudioSource implements AudioSource {

    @Override
    public void download(final String url, final String localPath, final HttpRequestCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // For example, localPath /v/a.amr is written as /v/a.amr.part first, so the final
                // path appears only once the file is complete.
                File part = new File(localPath + ".part");
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // Any status other than 200 counts as a failure, with the code in the message.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("http " + connection.getResponseCode());
                    }
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = in.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                    }
                    // renameTo reports failure by returning false, so that case is turned into an
                    // IOException and takes the same cleanup path.
                    if (!part.renameTo(new File(localPath))) {
                        throw new IOException("rename fail : " + localPath);
                    }
                    callback.onResult(localPath);
                } catch (IOException e) {
                    MLog.e("download fail : " + url, e);
                    part.delete();
                    callback.onError(e);
                }
            }
        }, "voice-download").start();
    }
}
