/*
 * Rates the device on a tier scale from 2008 to 2016, or -1 when nothing can be read, and caches
 * the rating for the life of the process. The rating comes mainly from total memory, refined by
 * CPU core count or maximum CPU frequency in some memory bands. When memory cannot be read, it
 * falls back to the median of separate core-count, frequency and memory tiers. All readings come
 * from HardwareInfoUtil, where -1 means the reading failed.
 */
package com.ximalaya.ting.kid.util;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

public class DevicePerformanceLevel {

    /**
     * Volatile so the double-checked locking in getPerformanceLevel publishes the computed tier to
     * other threads. Null means not computed yet, and a -1 result is cached like any other value.
     */
    private static volatile Integer cachedLevel;

    public static int getPerformanceLevel(Context context) {
        if (cachedLevel == null) {
            synchronized (DevicePerformanceLevel.class) {
                if (cachedLevel == null) {
                    int level = computeRamLevel(context);
                    cachedLevel = level;
                }
            }
        }
        return cachedLevel;
    }

    /**
     * 主要根据内存大小（部分档位辅以CPU核心数和频率）判断机型档次，
     * 读取不到内存时取各项档次的中位数
     */
    private static int computeRamLevel(Context context) {
        long level = -1;
        level = HardwareInfoUtil.getTotalMemory(context);
        Log.d("TingMajorTag", "PerformanceTask ram=" + level);

        // Only exactly -1 triggers the fallback. The median is returned unchanged, including its
        // own -1; for example, tiers 2010, 2011 and 2012 give 2011.
        if (level == -1) {
            //使用默认
            level = medianLevel(context);
            return (int) level;
        }

        // Memory is compared as a byte count. Example: exactly 1024 MiB with a max CPU frequency
        // of 1,200,000 fails this test and passes the next one, then returns 2011 because the
        // frequency is below 1,300,000.
        if (level <= 768 * 1024 * 1024) {
            if (HardwareInfoUtil.getCpuCoreCount() <= 1) {
                return 2009;
            } else {
                return 2010;
            }
        } else if (level <= 1024 * 1024 * 1024) {
            if (HardwareInfoUtil.getMaxCpuFreq() < 1300000) {
                return 2011;
            } else {
                return 2012;
            }
        } else if (level <= 1536 * 1024 * 1024) {
            if (HardwareInfoUtil.getMaxCpuFreq() >= 1800000) {
                return 2013;
            } else {
                return 2012;
            }
        } else if (level <= 2048 * 1024 * 1024L) {
            return 2013;
        } else if (level <= 3 * 1024 * 1024 * 1024L) {
            return 2014;
        } else if (level <= 5 * 1024 * 1024 * 1024L) {
            return 2015;
        }
        return 2016;
    }

    private static int medianLevel(Context context) {
        ArrayList<Integer> levels = new ArrayList<>();

        addLevel(levels, getCpuCoreLevel());
        addLevel(levels, getCpuFreqLevel());
        addLevel(levels, getRamLevel(context));

        if (levels.isEmpty()) {
            return -1;
        }

        Collections.sort(levels);

        // An odd count returns the middle element. With an even count (only two values are
        // possible here), the result is the lower value plus half the gap, rounded down: 2011 and
        // 2014 give 2011 + 3 / 2 = 2012.
        if (levels.size() % 2 == 1) {
            return levels.get(levels.size() / 2);
        }
        int midIndex = levels.size() / 2 - 1;
        return levels.get(midIndex) + (levels.get(midIndex + 1) - levels.get(midIndex)) / 2;
    }

    /**
     * Drops unreadable tiers so a -1 never enters the median.
     */
    private static void addLevel(ArrayList<Integer> levels, int value) {
        if (value != -1) {
            levels.add(value);
        }
    }

    /**
     * 通过CPU频率来计算下档次
     *
     * @return 频率越高档次越高（2008~2014）<br/>
     * -1 没读取到
     */
    private static int getCpuFreqLevel() {
        long freq = HardwareInfoUtil.getMaxCpuFreq();
        if (freq == -1) {
            return -1;
        }

        if (freq <= 528000) {
            return 2008;
        } else if (freq <= 620000) {
            return 2009;
        } else if (freq <= 1020000) {
            return 2010;
        } else if (freq <= 1220000) {
            return 2011;
        } else if (freq <= 1520000) {
            return 2012;
        } else if (freq <= 2020000) {
            return 2013;
        }
        return 2014;
    }

    /**
     * 通过CPU核心数来计算下档次
     *
     * @return <p>
     * 如果 等于1核，返回 2008<br/>
     * 如果 2~3核，返回 2011<br/>
     * 否则返回 2012<br/>
     * -1 没读取到
     */
    private static int getCpuCoreLevel() {
        int cpuCoreNum = HardwareInfoUtil.getCpuCoreCount();

        if (cpuCoreNum < 1)
            return -1;

        if (cpuCoreNum == 1) {
            return 2008;
        } else if (cpuCoreNum <= 3) {
            return 2011;
        } else {
            return 2012;
        }
    }

    private static int getRamLevel(Context context) {
        long totalMemory = HardwareInfoUtil.getTotalMemory(context);
        // Zero or negative memory totals count as unreadable.
        if (totalMemory <= 0) {
            return -1;
        }

        if (totalMemory <= 192 * 1024 * 1024) {
            return 2008;
        } else if (totalMemory <= 290 * 1024 * 1024) {
            return 2009;
        } else if (totalMemory <= 512 * 1024 * 1024) {
            return 2010;
        } else if (totalMemory <= 1024 * 1024 * 1024) {
            return 2011;
        } else if (totalMemory <= 1536 * 1024 * 1024) {
            return 2012;
        } else if (totalMemory <= 2048 * 1024 * 1024L) {
            return 2013;
        }
        return 2014;
    }
}
