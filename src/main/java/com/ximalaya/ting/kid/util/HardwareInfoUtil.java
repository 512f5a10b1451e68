/*
 * Reads RAM size, core count and peak CPU clock from ActivityManager and the sysfs cpu directory.
 * getMaxCpuFreq depends on getCpuCoreCount, so a failed core count also makes the frequency -1.
 */
package com.ximalaya.ting.kid.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Reads hardware facts for the device-level estimate. Each getter returns -1 when the value
 * cannot be read.
 */
public class HardwareInfoUtil {

    /**
     * matches() needs the whole name to fit, so cpu0 or cpu12 count but siblings such as cpufreq
     * or cpuidle do not.
     */
    private static final Pattern CPU_DIR = Pattern.compile("cpu[0-9]+");

    /**
     * Total RAM in bytes.
     */
    public static long getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return -1;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem > 0 ? info.totalMem : -1;
    }

    /**
     * Number of cpuN entries under /sys/devices/system/cpu.
     */
    public static int getCpuCoreCount() {
        File[] cpus = new File("/sys/devices/system/cpu/").listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return CPU_DIR.matcher(pathname.getName()).matches();
            }
        });
        // listFiles returns null when the directory cannot be listed; both null and an empty
        // result become -1.
        return cpus == null || cpus.length == 0 ? -1 : cpus.length;
    }

    /**
     * Highest cpuinfo_max_freq over all cores, in kHz.
     */
    public static long getMaxCpuFreq() {
        long max = -1;
        int cores = getCpuCoreCount();
        // Probes cpu0 up to cpu(cores-1); when cores is -1 the loop is skipped and -1 is returned.
        for (int i = 0; i < cores; i++) {
            File file = new File("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
            if (!file.exists()) {
                continue;
            }
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line = reader.readLine();
                if (line != null) {
                    // Each file holds one kHz value, e.g. 2016000 for 2.016 GHz. A missing,
                    // unreadable or non-numeric file leaves max unchanged.
                    max = Math.max(max, Long.parseLong(line.trim()));
                }
            } catch (IOException | NumberFormatException e) {
                // this core is skipped
            }
        }
        return max;
    }
}
