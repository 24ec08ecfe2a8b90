/*
 * Returns a random UUID made on the first call and stored under "uuid" in preferences file
 * TalsaRenUniversalID. Later calls return the stored value until app data is cleared. apply writes
 * to disk in the background.
 */
package com.talsaren.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备唯一标识：首次生成后保存，之后保持不变
 */
public class UniversalID {

    public static String getUniversalID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("TalsaRenUniversalID", Context.MODE_PRIVATE);
        String id = sp.getString("uuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("uuid", id).apply();
        }
        return id;
    }
}
