package com.evmeren.rxjh;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * CPU count, the highest CPU frequency and the total memory of the device.
 */
public class SystemInfo {
    public int mCpuNum = 0;
    public int mCpuFreqMHz = 0;
    public int mMemTotalMB = 0;

    public void GetSystemInfo() {
        mCpuNum = Runtime.getRuntime().availableProcessors();
        // cpuinfo_max_freq is in kHz, MemTotal in kB
        String freq = readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "");
        if (freq != null) {
            mCpuFreqMHz = Integer.parseInt(freq.trim()) / 1000;
        }
        String mem = readLine("/proc/meminfo", "MemTotal:");
        if (mem != null) {
            mMemTotalMB = (int) (Long.parseLong(mem.replaceAll("\\D", "")) / 1024);
        }
    }

    /**
     * The first line of the file that starts with prefix, or null.
     */
    private static String readLine(String path, String prefix) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
        } catch (Exception e) {
            Log.i(GameView.TAG, "SystemInfo: " + path + " " + e.toString());
        }
        return null;
    }
}
