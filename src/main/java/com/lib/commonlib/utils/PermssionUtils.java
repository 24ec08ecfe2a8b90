/*
 * Checks whether the app holds a runtime permission, with a shortcut for recording audio.
 */
package com.lib.commonlib.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 权限检查工具类
 */
public class PermssionUtils {

    public static boolean isHadRecordPermision(Context context) {
        return checkPermision(context, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean checkPermision(Context context, String permission) {
        // Context.checkSelfPermission exists from API level 23 on.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
