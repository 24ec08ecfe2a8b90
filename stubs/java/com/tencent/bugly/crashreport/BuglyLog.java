package com.tencent.bugly.crashreport;

import android.util.Log;

/**
 * Stand-in for Tencent Bugly's log, which keeps lines for the next crash report: here they go to
 * the log.
 */
public class BuglyLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
