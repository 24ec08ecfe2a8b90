package com.quadatra.voice.lib.common;

import android.content.Context;

import com.lib.commonlib.utils.MLog;

/**
 * Starts an optional add-on component by name, through its static init(Context, String); an
 * absent one is skipped.
 */
public class ComponentInitializer {
    private static final String DEFAULT_COMPONENT = "com.auro.core.common.Init";

    public static void init(String className, Context context, String id) {
        try {
            Class.forName(className).getMethod("init", Context.class, String.class).invoke(null, context, id);
        } catch (Exception e) {
            MLog.i("component not present : " + className);
        }
    }

    public static void initialize(Context context, String appId) {
        init(DEFAULT_COMPONENT, context, appId);
    }
}
