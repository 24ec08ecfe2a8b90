/*
 * Reads CPU details: the preferred ABI, the hardware name from /proc/cpuinfo, or the Build
 * hardware field.
 */
package com.lib.commonlib.utils.network;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class TelephonyUtil {
    public static String getCpuType() {
        // SUPPORTED_ABIS is ordered by preference, so the first entry is the primary ABI.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /**
     * The "Hardware" line of /proc/cpuinfo, or "" where there is none.
     */
    public static String getCpuName() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Hardware")) {
                    // For "Hardware\t: Foo" this returns "Foo", the text after the first colon,
                    // trimmed.
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (IOException e) {
            // no cpuinfo
        }
        return "";
    }

    public static String getCpuName2() {
        return Build.HARDWARE;
    }
}
