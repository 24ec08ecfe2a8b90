/*
 * Logs at info level. i writes only while isDebug is true, its default, and f writes regardless. A
 * null msg prints as "null".
 */
package com.talsaren.android.utils;

import android.util.Log;

/**
 * SDK 日志
 */
public class TalsaRenLogUtil {

    public static boolean isDebug = true;

    public static void i(String tag, String msg) {
        if (isDebug)
            Log.i(tag, "" + msg);
    }

    /**
     * Purchase flow log, always written.
     */
    public static void f(String tag, String msg) {
        Log.i(tag, "" + msg);
    }
}
