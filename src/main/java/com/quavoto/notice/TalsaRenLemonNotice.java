/*
 * Fetches the publisher's notice for the current game and language and shows it as an alert
 * dialog. talsaRenNotice sends a GET through TalsaRen.asyncRequestWithoutTicket, and its listener
 * parses the reply with TalsaRenResponse. Only a code of 0 leads on: title and content are read
 * from the data object, and the dialog is posted to the main looper. Every other outcome ends
 * silently or in a log line: a non-zero code, data that is not JSON, or a transport exception. The
 * caller gets no result either way.
 */
package com.quavoto.notice;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenResponse;
import com.talsaren.android.utils.TalsaRenLogUtil;

import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * 公告：从发行方取公告，以对话框显示
 */
public class TalsaRenLemonNotice {
    private static final String TAG = "TalsaRenLemonNotice";

    public static void talsaRenNotice(final Context context) {
        Bundle params = new Bundle();
        params.putString("gameId", TalsaRen.GAME_ID);
        params.putString("lang", TalsaRen.LANG);
        TalsaRen.asyncRequestWithoutTicket(TalsaRen.REQUEST_NOTICE_MSG, params, "GET", new TalsaRen.IRequestWithoutTicketListener() {
            @Override
            public void onComplete(String resp) {
                TalsaRenLogUtil.i(TAG, "notice:" + resp);
                TalsaRenResponse response = new TalsaRenResponse(resp);
                // Any non-zero code ends here with no dialog, including the -1 that
                // TalsaRenResponse keeps for a reply it could not parse.
                if (response.getCode() != 0)
                    return;
                try {
                    JSONObject data = new JSONObject(response.getData());
                    // optString gives an empty string for a missing key, so a data object without
                    // title or content still shows a dialog, just with empty parts.
                    final String title = data.optString("title");
                    final String content = data.optString("content");
                    // The listener may run off the main thread, so building and showing the dialog
                    // is posted to the main looper. AlertDialog.Builder.show needs a context that
                    // can host a window.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // content goes through Html.fromHtml, so tags in the notice text are
                            // rendered rather than shown literally.
                            new AlertDialog.Builder(context).setTitle(title).setMessage(Html.fromHtml(content))
                                    .setPositiveButton(android.R.string.ok, null).show();
                        }
                    });
                } catch (Exception e) {
                    TalsaRenLogUtil.i(TAG, "notice:" + e);
                }
            }

            @Override
            public void onFileNotFoundException(FileNotFoundException e) {
                TalsaRenLogUtil.i(TAG, "notice:" + e);
            }

            @Override
            public void onIOException(IOException e) {
                TalsaRenLogUtil.i(TAG, "notice:" + e);
            }

            @Override
            public void onMalformedURLException(MalformedURLException e) {
                TalsaRenLogUtil.i(TAG, "notice:" + e);
            }
        });
    }
}
