/*
 * Shows a short toast from any thread by posting it to the main looper, so it appears on a later
 * loop turn even when called from the main thread.
 */
package com.talsaren.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示信息，任意线程均可调用
 */
public class TalsaRenMyToast {

    public static void showMessage(final Context context, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
