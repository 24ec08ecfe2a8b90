/*
 * Reads string values cached as one file per key, under the app cache directory's TalsaRenCache
 * folder; get creates that folder if needed. A key maps to a file named by its hashCode, so key
 * "a" reads file "97", and keys with equal hashes share one file.
 */
package com.talsaren.android.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 文件缓存：每个键一个文件
 */
public class TalsaRenCache {

    private final File dir;

    private TalsaRenCache(File dir) {
        this.dir = dir;
    }

    public static TalsaRenCache get(Context ctx) {
        File dir = new File(ctx.getCacheDir(), "TalsaRenCache");
        dir.mkdirs();
        return new TalsaRenCache(dir);
    }

    public String getAsString(String key) {
        File file = new File(dir, String.valueOf(key.hashCode()));
        // A missing file or a read error gives null.
        if (!file.exists())
            return null;
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] b = new byte[(int) file.length()];
            int n = in.read(b);
            return new String(b, 0, Math.max(n, 0), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
