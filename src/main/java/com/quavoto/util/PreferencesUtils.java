/*
 * Writes strings to the private preferences file "TalsaRenPreferences" and can wipe every key in
 * it. Each change uses commit, so it is on disk when the call returns.
 */
package com.quavoto.util;

import android.content.Context;

/**
 * 登录会话缓存
 */
public class PreferencesUtils {

    public static final String PREFERENCE_NAME = "TalsaRenPreferences";

    public static void writeString(Context context, String key, String value) {
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void deleteAll(Context context) {
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
