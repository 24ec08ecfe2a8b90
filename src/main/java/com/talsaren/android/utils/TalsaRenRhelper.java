/*
 * Looks up resource ids by name in the app's own package through Resources.getIdentifier, with one
 * wrapper per resource type. A name that is not found gives 0.
 */
package com.talsaren.android.utils;

import android.content.Context;

/**
 * 按名称查找应用包中的资源 id
 */
public class TalsaRenRhelper {

    private static int getResIDByName(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getIdResIDByName(Context context, String name) {
        return getResIDByName(context, name, "id");
    }

    public static int getLayoutResIDByName(Context context, String name) {
        return getResIDByName(context, name, "layout");
    }

    public static int getRawResIDByName(Context context, String name) {
        return getResIDByName(context, name, "raw");
    }

    public static int getStringResIDByName(Context context, String name) {
        return getResIDByName(context, name, "string");
    }

    /**
     * Searches type "style", so it returns style ids; name "AppTheme", for example, gives the id
     * of R.style.AppTheme.
     */
    public static int getStyleableResIDByName(Context context, String name) {
        return getResIDByName(context, name, "style");
    }
}
