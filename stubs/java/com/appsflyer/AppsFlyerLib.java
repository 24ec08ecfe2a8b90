package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer attribution SDK (com.appsflyer:af-android-sdk), which sends install and
 * in-app events to AppsFlyer's servers. It sends nothing: it keeps the settings it is given and
 * records each event it would send in {@link #events}, so a test can see them.
 */
public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** Events logged so far, each a map of its values plus "event" (its name). */
    public final List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();
    private String devKey;
    private AppsFlyerConversionListener listener;
    private String currency;
    private String androidId;
    private boolean started;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setLogLevel(AFLogger.LogLevel level) {
        AFLogger.level = level;
    }

    public void setDebugLog(boolean debug) {
        if (debug && AFLogger.level == AFLogger.LogLevel.NONE) {
            AFLogger.level = AFLogger.LogLevel.DEBUG;
        }
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener conversionListener, Context context) {
        devKey = key;
        listener = conversionListener;
        return this;
    }

    public void start(Context context) {
        started = devKey != null && !devKey.isEmpty();
        if (listener == null) {
            return;
        }
        if (started) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("af_status", "Organic");
            data.put("is_first_launch", events.isEmpty());
            listener.onConversionDataSuccess(data);
        } else {
            listener.onConversionDataFail("no dev key");
        }
    }

    public void setCurrencyCode(String code) {
        currency = code;
    }

    public void setAndroidIdData(String id) {
        androidId = id;
    }

    public synchronized void logEvent(Context context, String name, Map<String, Object> values) {
        Map<String, Object> e = new HashMap<String, Object>();
        if (values != null) {
            e.putAll(values);
        }
        e.put("event", name);
        if (currency != null && !e.containsKey("af_currency")) {
            e.put("af_currency", currency);
        }
        e.put("android_id", androidId);
        events.add(e);
        AFLogger.log(AFLogger.LogLevel.DEBUG, "logEvent " + e + (started ? "" : " (not started)"));
    }
}
