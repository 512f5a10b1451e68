/* Stand-in for the framework downloader's helpers. */
package com.velvalix.frame.download;

public final class Utils {

    private Utils() {
    }

    /** done/total as a percentage, e.g. 350 of 1000 gives 35.0; 0 when total is unknown. */
    public static float getPercentage(long done, long total) {
        if (total <= 0) {
            return 0f;
        }
        return Math.min(100f, done * 100f / total);
    }
}
