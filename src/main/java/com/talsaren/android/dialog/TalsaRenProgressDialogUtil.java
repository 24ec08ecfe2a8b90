/*
 * Shows and hides one shared, non-cancelable progress dialog from any thread. Both actions are
 * posted to the main looper, so they run in call order. A start does nothing while a dialog is
 * showing, and a stop does nothing when none is. A start after a stop shows a new dialog.
 */
package com.talsaren.android.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 等待框，任意线程均可调用
 */
public class TalsaRenProgressDialogUtil {

    private static TalsaRenProgressDialogUtil instance;
    /**
     * Touched only inside posted runnables, so it is read and written on the main thread alone.
     */
    private ProgressDialog progressDialog;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized TalsaRenProgressDialogUtil getInstance() {
        if (instance == null)
            instance = new TalsaRenProgressDialogUtil();
        return instance;
    }

    public void startProgressDialog(final Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
        });
    }

    public void stopProgressDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }
}
