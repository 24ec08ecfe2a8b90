/*
 * Logs an exception with its stack trace at info level under tag TalsaRenException; a null
 * exception logs "null".
 */
package com.talsaren.android.utils;

import android.util.Log;

/**
 * 异常记录
 */
public class TalsaRenExceptionUtil {

    public static void handle(Exception e) {
        Log.i("TalsaRenException", "" + e, e);
    }
}
