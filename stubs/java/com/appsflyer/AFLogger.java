package com.appsflyer;

import android.util.Log;

/** Stand-in for the AppsFlyer SDK's logger (see AppsFlyerLib). */
public class AFLogger {

    public enum LogLevel { NONE, ERROR, WARNING, INFO, DEBUG, VERBOSE }

    static LogLevel level = LogLevel.NONE;

    static void log(LogLevel at, String msg) {
        if (at.compareTo(level) <= 0) {
            Log.d("AppsFlyer", msg);
        }
    }
}
