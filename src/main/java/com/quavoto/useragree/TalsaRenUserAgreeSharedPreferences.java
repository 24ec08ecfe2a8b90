/*
 * Stores the agreement flag as boolean "agree" in the private preferences file
 * "TalsaRenUserAgree", written with commit so it is on disk when the call returns.
 */
package com.quavoto.useragree;

import android.content.Context;

/**
 * 用户协议同意标记
 */
public class TalsaRenUserAgreeSharedPreferences {

    public static void TalsaRenUserAgreeSetBool(Context context, boolean agree) {
        context.getSharedPreferences("TalsaRenUserAgree", Context.MODE_PRIVATE).edit().putBoolean("agree", agree).commit();
    }
}
