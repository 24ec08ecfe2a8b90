/*
 * Keeps strings in the private preferences file GooglePayUtils. getString returns "" for a missing
 * key.
 */
package com.iap.googleinapp;

import android.content.Context;

/**
 * 谷歌支付订单信息（GooglePayUtils）
 */
public class GoogleUtils {

    public static String getString(Context context, String key) {
        return context.getSharedPreferences("GooglePayUtils", Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // commit writes to storage synchronously before returning.
        context.getSharedPreferences("GooglePayUtils", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
