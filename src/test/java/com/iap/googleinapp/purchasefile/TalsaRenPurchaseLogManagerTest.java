/*
 * Checks that one purchase log call removes an older log already in the pay log folder, writes the
 * order exactly once into the file named by createFileName, and uploads that same content to the
 * test server.
 */
package com.iap.googleinapp.purchasefile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.iap.PurchaseTestCase;
import com.talsaren.android.TalsaRen;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class TalsaRenPurchaseLogManagerTest extends PurchaseTestCase {

    @Test
    public void recordIsWrittenOnceToTodaysFileAndUploaded() throws Exception {
        File dir = new File(activity.getFilesDir(), "lemon_docs/pay_log");
        dir.mkdirs();
        // This file exists before the call, and the assertion below expects the log call to have
        // deleted it.
        File old = new File(dir, "2020101_1_.log");
        Files.write(old.toPath(), "old\n".getBytes());
        TalsaRen.instaceManage.TalsaRenPurchaseLogManage(activity, "1_r1_l", "1100", "KRW", "s1", "gem_100", "pkg", "GPA.1", "tok");
        String name = TalsaRenPurchaseLogSaveToFile.createFileName(activity).toString();
        // The condition given to await is the server holding a file under the computed name, so
        // the upload has landed before the checks run.
        await(() -> server.files.containsKey(name));
        assertFalse(old.exists());
        String log = new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
        // Splitting on the marker gives one more piece than there are matches, so "a orderId:GPA.1
        // b" gives 2 pieces and a count of 1.
        assertEquals(1, log.split("orderId:GPA.1").length - 1);
        // The uploaded bytes must match the local file exactly.
        assertEquals(log, new String(server.files.get(name), "UTF-8"));
    }
}
