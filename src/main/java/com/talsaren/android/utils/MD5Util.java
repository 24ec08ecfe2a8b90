/*
 * Delegates to TalsaRenUtil.md5: a lowercase hex digest, or an empty string on failure.
 */
package com.talsaren.android.utils;

import com.talsaren.android.TalsaRenUtil;

public class MD5Util {

    public static String GetMD5Code(String str) {
        return TalsaRenUtil.md5(str);
    }
}
