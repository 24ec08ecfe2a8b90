/*
 * Uploads a Bitmap as a PNG in a multipart/form-data POST on a new thread and hands the raw
 * response text to the listener. Both the form field and the file name come from kind, so kind
 * "avatar" sends field avatar with filename avatar.png. The listener runs on the upload thread and
 * only on success. Any failure is logged through TalsaRenExceptionUtil and the listener never
 * hears of it.
 */
package com.talsaren.android.webview;

import android.content.Context;
import android.graphics.Bitmap;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片上传：multipart/form-data，返回服务器应答原文
 */
public class TalsaRenUploadBitmapFile {
    private static final String TAG = "TalsaRenUploadBitmapFile";
    private static final String BOUNDARY = "TalsaRenUploadBoundary";

    public static void asyncRequestUpload(Context context, final String url, final Bitmap bitmap, final String kind,
                                          final TalsaRen.IRequestUploadFbListener listener) {
        new Thread() {
            public void run() {
                try {
                    ByteArrayOutputStream img = new ByteArrayOutputStream();
                    // PNG is lossless, so quality 100 has no effect. The whole image is held in
                    // memory before sending.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, img);
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                    DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                    // The part headers end with a blank line, CRLF CRLF, before the image bytes.
                    // The closing boundary then gets a trailing -- to end the body.
                    out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + kind
                            + "\"; filename=\"" + kind + ".png\"\r\nContent-Type: image/png\r\n\r\n");
                    out.write(img.toByteArray());
                    out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
                    out.close();
                    String resp = TalsaRenUtil.read(conn.getInputStream());
                    TalsaRenLogUtil.i(TAG, "upload:" + resp);
                    listener.onComplete(resp);
                } catch (Exception e) {
                    TalsaRenExceptionUtil.handle(e);
                }
            }
        }.start();
    }
}
