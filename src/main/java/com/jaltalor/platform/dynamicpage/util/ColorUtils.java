/*
 * Mixes colours channel by channel with Android's Color helpers into an opaque result; darken is a
 * blend against opaque black.
 */
package com.jaltalor.platform.dynamicpage.util;

import android.graphics.Color;

public class ColorUtils {
    public static int darken(int colour, int amount) {
        // Amount 255 keeps the colour and 0 gives black.
        return ColorUtils.blend(colour, 0xff000000, amount);
    }

    /**
     * Weights colour1 by amount / 255 and colour2 by the rest; the result is opaque.
     */
    public static int blend(int colour1, int colour2, int amount) {
        final int a1 = amount;
        final int r1 = Color.red(colour1);
        final int g1 = Color.green(colour1);
        final int b1 = Color.blue(colour1);
        final int a2 = 0xff - amount;
        final int r2 = Color.red(colour2);
        final int g2 = Color.green(colour2);
        final int b2 = Color.blue(colour2);
        final int a = 0x0ff;
        // Each term is truncated separately, so red 255 with red 255 at amount 128 gives 128 + 127
        // = 255; the alpha of the inputs is ignored.
        final int r = r1 * a1 / 255 + r2 * a2 / 255;
        final int g = g1 * a1 / 255 + g2 * a2 / 255;
        final int b = b1 * a1 / 255 + b2 * a2 / 255;
        return Color.argb(a, r, g, b);
    }
}
