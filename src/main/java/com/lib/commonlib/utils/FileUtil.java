/*
 * Small file helpers: existence and deletion of a path, where null gives false, and copying an
 * asset into a file.
 */
package com.lib.commonlib.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具类
 */
public class FileUtil {

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Copies an asset to dest. A missing asset is logged and nothing is written.
     */
    public static void copyFilesFassets(Context context, String assetName, String dest) {
        // If the asset can't be opened, the output stream is never created, so dest is left
        // untouched; try-with-resources closes whichever streams were opened.
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            MLog.e("copy asset " + assetName + " error", e);
        }
    }

    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }
}
