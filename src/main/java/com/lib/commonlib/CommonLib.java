package com.lib.commonlib;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * 公共库入口：保存应用 Context 和后台工作线程。
 */
public class CommonLib {

    private static volatile CommonLib instance;
    private Context context;
    private HandlerThread handlerThread;

    private CommonLib() {
    }

    public static CommonLib getInstance() {
        if (instance == null) {
            synchronized (CommonLib.class) {
                if (instance == null) {
                    instance = new CommonLib();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context, so an activity passed in is not held.
     */
    public void setContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Starts the back thread once; a second call keeps the running one.
     */
    public synchronized void initHandlerThread() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("CommonLib back thread");
            handlerThread.start();
        }
    }

    /**
     * The back looper, started on first use.
     */
    public synchronized Looper getBackLooper() {
        initHandlerThread();
        return handlerThread.getLooper();
    }

    public synchronized void releaseHandlerThread() {
        if (handlerThread != null) {
            handlerThread.quitSafely();
            handlerThread = null;
        }
    }
}
