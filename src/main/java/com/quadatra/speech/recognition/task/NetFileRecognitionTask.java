/*
 * Downloads a URL into a temp file in the app's files directory, then runs the parent's file
 * recognition on that file. execute calls download on the same thread. On success the callback
 * sets filePath and calls FileRecognitionTask.execute, so recognition finishes inside download's
 * try block, before the stream is closed and the connection dropped. A download error is reported
 * as 1006, and onStop deletes the temp file.
 */
package com.quadatra.speech.recognition.task;

import com.lib.commonlib.CommonLib;
import com.lib.commonlib.http.HttpRequestCallback;
import com.lib.commonlib.utils.FileUtil;
import com.lib.commonlib.utils.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 性别识别之网络文件实现类
 *
 */

public class NetFileRecognitionTask extends FileRecognitionTask {

    /**
     * Source address. Its last path segment becomes part of the temp file name.
     */
    protected String url;

    /**
     * filePath is null until the download's temp file is made.
     */
    public NetFileRecognitionTask(String url) {
        this.url = url;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs after the parent's cleanup and removes the downloaded temp file.
        FileUtil.delete(filePath);
    }

    @Override
    protected void execute() {
        download(new HttpRequestCallback<String>() {
            @Override
            public void onResult(String result) {
                MLog.i("down success :" + result);
                // Set again before super.execute, which reads filePath.
                filePath = result;
                NetFileRecognitionTask.super.execute();
            }

            @Override
            public void onError(Exception e) {
                MLog.e("error ", e);
                // 1006 marks a download failure. The parent's failures use 1005.
                callbackError(1006, "downfail error ：" + e.getMessage(),
                        recognitionCallback);
            }
        });
    }

    private void download(HttpRequestCallback<String> callback) {

        HttpURLConnection conn = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;

        // Takes the text after the last '/'. A URL ending in /b.wav gives b.wav, and with no '/'
        // the whole URL is used.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        File targetDir = CommonLib.getInstance().getContext().getFilesDir();

        try {
            // The temp file is named "net", then digits, then "_" and the segment, for example
            // net123_b.wav.
            String target = File.createTempFile("net", "_" + fileName, targetDir).getPath();
            // set at once, so onStop deletes the file after a failed download too
            filePath = target;

            URL httpUrl = new URL(url);
            conn = (HttpURLConnection) httpUrl.openConnection();
            // Connect timeout of 5 s, read timeout of 5 s per read.
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.connect();

            // Only HTTP 200 counts as success. Any other status is reported with its code, and
            // onStop still deletes the temp file.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();

                fileOutputStream = new FileOutputStream(new File(target));
                // Copies the body in 1024-byte chunks until read returns -1.
                byte[] bytes = new byte[1024];
                int length = 0;
                while ((length = inputStream.read(bytes)) != -1)
                    fileOutputStream.write(bytes, 0, length);

                fileOutputStream.flush();
                // The callback runs synchronously, so the whole recognition completes before the
                // finally block runs.
                callbackResult(target, callback);
            } else {
                callbackError(new Exception("response code : " + conn.getResponseCode()), callback);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            callbackError(e, callback);
        } catch (IOException e) {
            e.printStackTrace();
            callbackError(e, callback);
        } finally {

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Skips the call when no callback is given.
     */
    private <T> void callbackResult(T t, HttpRequestCallback<T> callback) {
        if (callback != null)
            callback.onResult(t);
    }

    /**
     * Two-argument overload for download errors, separate from the three-argument callbackError
     * that reports a code to the recognition callback.
     */
    private void callbackError(Exception e, HttpRequestCallback callback) {
        if (callback != null)
            callback.onError(e);
    }
}
