/*
 * Static wrappers over android.util.Log that tag each line with a shared settable tag, "CommonLib"
 * by default; the two-argument e(String, String) uses the given tag instead.
 */
package com.lib.commonlib.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class MLog {

    private static String logTag = "CommonLib";
    /**
     * 日志是否保存到文件，由使用方读取。
     */
    public static boolean logSaveToFileFlag = false;

    public static void setLogTag(String tag) {
        logTag = tag;
    }

    public static void i(String msg) {
        Log.i(logTag, msg);
    }

    public static void d(String msg) {
        Log.d(logTag, msg);
    }

    public static void e(String msg) {
        Log.e(logTag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Log.e with a throwable also writes its stack trace.
     */
    public static void e(String msg, Throwable tr) {
        Log.e(logTag, msg, tr);
    }
}
