package com.albera.xmdisney.module;

import android.os.Process;
import android.os.SystemClock;

/**
 * CPU usage of this process, in percent of all cores, measured since the previous call (the first
 * call measures since this class was loaded).
 */
public class CpuUtils {

    private static long sLastCpuTime = Process.getElapsedCpuTime();
    private static long sLastRealTime = SystemClock.elapsedRealtime();

    public static synchronized float getCpuUsage() {
        long cpuTime = Process.getElapsedCpuTime();
        long realTime = SystemClock.elapsedRealtime();
        long cpuDelta = cpuTime - sLastCpuTime;
        long realDelta = realTime - sLastRealTime;
        sLastCpuTime = cpuTime;
        sLastRealTime = realTime;
        if (realDelta <= 0) {
            return 0f;
        }
        int cores = Runtime.getRuntime().availableProcessors();
        return cpuDelta * 100f / realDelta / cores;
    }
}
