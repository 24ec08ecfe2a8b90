/*
 * Reads and writes string and int settings in the private preferences file "TrineaAndroidCommon".
 * Every accessor reopens the file through sp, and writes use commit, so a put is on disk before
 * the call returns and the next get sees it.
 */
package com.quavoto.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 设置（TrineaAndroidCommon）
 */
public class UtiUtils {

    public static final String PREFERENCE_NAME = "TrineaAndroidCommon";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).commit();
    }

    /**
     * A missing key reads as 0, so a stored 0 and an absent key cannot be told apart.
     */
    public static int getInt(Context context, String key) {
        return sp(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).commit();
    }
}
