package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Tencent Bugly's crash reporter. The crash report server is not rebuilt: a report
 * (an uncaught exception after initCrashReport, or postCatchedException) is built the way the app
 * sets it up, with the user id, the user data and what the strategy's CrashHandleCallback adds,
 * and written to the log under the tag "CrashReport" instead of being uploaded.
 */
public class CrashReport {
    private static UserStrategy sStrategy;
    private static String sUserId;
    private static final Map<String, String> sUserData = new TreeMap<String, String>();

    public static class CrashHandleCallback {
        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }
    }

    public static class UserStrategy {
        CrashHandleCallback mCallback;

        public UserStrategy(Context context) {
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            mCallback = callback;
        }
    }

    public static synchronized void initCrashReport(Context context, UserStrategy strategy) {
        if (sStrategy == null) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    report(0, e);
                    if (previous != null) {
                        previous.uncaughtException(t, e);
                    }
                }
            });
        }
        sStrategy = strategy;
    }

    public static synchronized void putUserData(Context context, String key, String value) {
        sUserData.put(key, value);
    }

    public static void setUserId(String userId) {
        sUserId = userId;
    }

    public static void postCatchedException(Throwable e) {
        report(1, e);
    }

    private static synchronized void report(int crashType, Throwable e) {
        StringWriter stack = new StringWriter();
        e.printStackTrace(new PrintWriter(stack));
        Map<String, String> data = new TreeMap<String, String>(sUserData);
        if (sStrategy != null && sStrategy.mCallback != null) {
            Map<String, String> extra = sStrategy.mCallback.onCrashHandleStart(crashType, e.getClass().getName(), e.getMessage(), stack.toString());
            if (extra != null) {
                data.putAll(extra);
            }
        }
        Log.e("CrashReport", "type=" + crashType + " user=" + sUserId + " error=" + e + " data=" + data);
    }
}
