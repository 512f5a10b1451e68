/*
 * Computes one process-wide density override and writes it into DisplayMetrics objects. init
 * builds Params once from the application's metrics. It picks the ScreenSpec whose pixel diagonal
 * is closest to the device's and maps that spec's dpHeight onto the long side. From this it
 * derives a scale truncated to one decimal and a dpi of 160 times that scale. applyAdjustedMetrics
 * and getAdjustedDensity read these values, so init must come first.
 */
package com.ximalaya.ting.kid.fragmentui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Arrays;

public class ResourceWrapper extends Resources {

    /**
     * Optimal screen sizes for each model.
     */
    public enum ScreenSpec {

        /**
         * Arguments are density, densityDpi, pixel width and height, and dp width and height. The
         * constructor keeps only the last four.
         */
        XiaoXian_709(1, 160, 600, 1024, 600, 1024),
        UStudy_V6(1.5F, 240, 800, 1280, 500, 800),
        UStudy_U36(1.5F, 240, 1200, 1920, 600, 960),
        UStudy_Umix6(2, 320, 1536, 2048, 640, 960),
        Bubugao_S5c(2, 320, 1600, 2176, 640, 960);

        public final int width;
        public final int height;
        public final int dpWidth;
        public final int dpHeight;

        ScreenSpec(float density, int densityDpi, int width, int height, int dpWidth, int dpHeight) {
            this.width = width;
            this.height = height;
            this.dpWidth = dpWidth;
            this.dpHeight = dpHeight;
        }
    }

    public static class Params {

        public final int shortSide;
        public final int longSide;
        public final float dpWidth;
        public final float scale;
        public final int scaledDpi;
        public final boolean isPortrait;

        public Params(Context context) {
            this.isPortrait = context.getApplicationContext().getResources().getConfiguration()
                    .orientation == Configuration.ORIENTATION_PORTRAIT;

            DisplayMetrics metrics = context.getApplicationContext().getResources()
                    .getDisplayMetrics();
            // Using min and max makes the result independent of orientation.
            shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
            longSide = Math.max(metrics.widthPixels, metrics.heightPixels);

            // For example, 1200x1920 has diagonal 2264, which matches UStudy_U36 (2264) over 1509
            // and 2560, giving dpHeight 960.
            ScreenSpec spec = pickScreenSpec(metrics.densityDpi, shortSide, longSide);
            // The field named dpWidth holds spec.dpHeight, the dp length given to the long side.
            float dpWidth = spec.dpHeight;
            this.dpWidth = dpWidth;
            // Truncates to one decimal. A 1920 long side over 960 gives 2.0, while 1280 over 960
            // gives 13.33, cast to 13, so the scale is 1.3.
            this.scale = (int) (longSide / dpWidth * 10.0F) / 10.0F;

            // For example, scale 2.0 gives 320 and scale 1.3 gives 208.
            scaledDpi = (int) ((float) DisplayMetrics.DENSITY_DEFAULT * scale);

            Log.w("ScreenTAG", "adjustScreenSize "
                    + isPortrait + ", "
                    + scale + ", "
                    + metrics.density + ", "
                    + metrics.densityDpi + ", "
                    + metrics.scaledDensity + ", "
                    + metrics.widthPixels + ", "
                    + metrics.heightPixels + ", "
                    + spec);

        }
    }

    public static boolean autoAdjustEnabled = true;

    /**
     * Null until init runs, and set only once.
     */
    private static Params screenParams;

    public static float getAdjustedDensity() {
        return screenParams.scale;
    }

    /**
     * Must call {@link ResourceWrapper#init(Context)} before.
     *
     * @param metrics metrics to apply for
     */
    public static void applyAdjustedMetrics(DisplayMetrics metrics) {
        // Mutates the passed object in place. Because scaledDensity is set equal to density, the
        // user font scale no longer changes text size.
        metrics.densityDpi = screenParams.scaledDpi;
        metrics.density = metrics.scaledDensity = screenParams.scale;
        metrics.xdpi = metrics.ydpi = screenParams.scaledDpi;
    }

    public static void init(Context context) {
        // Repeated calls are ignored, so the first context's metrics decide the values.
        if (screenParams != null) {
            return;
        }
        screenParams = new Params(context);
    }

    protected ResourceWrapper() {
        super(null);
    }

    private static int pixelDistance(long w, long h) {
        // Longs keep the squares from overflowing int, and the root is truncated. For example,
        // 600x1024 gives 1186.
        return (int) Math.sqrt(w * w + h * h);
    }

    private static int closestIndex(int[] candidates, int t) {
        int minIndex = 0;
        int min = Integer.MAX_VALUE;

        for (int i = 0; i < candidates.length; i++) {
            int diff = Math.abs(candidates[i] - t);
            // The strict less-than keeps the earliest index on ties, and an empty array returns 0.
            if (diff < min) {
                min = diff;
                minIndex = i;
            }
        }

        return minIndex;
    }

    private static ScreenSpec pickScreenSpec(int dpi, int short_side, int long_side) {
        ScreenSpec[] candidates = ScreenSpec.values();
        int t = pixelDistance(short_side, long_side);

        int[] distances = new int[candidates.length];
        for (int i = 0; i < candidates.length; i++) {
            ScreenSpec spec = candidates[i];
            distances[i] = pixelDistance(spec.width, spec.height);
        }

        int index = closestIndex(distances, t);

        Log.w("ScreenTAG", "screen " + Arrays.toString(distances) + ",  " + index + ",  " + t);

        return candidates[index];
    }
}
