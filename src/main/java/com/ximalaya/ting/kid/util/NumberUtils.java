/*
 * Formats counts with Chinese unit suffixes, rounded half up to one decimal, and parses strings
 * into primitives, falling back to defaults instead of throwing.
 */
package com.ximalaya.ting.kid.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtils {

    /**
     * BigDecimal.valueOf uses the double's shortest decimal form, so 1.25 rounds to 1.3. A Double
     * is returned, so whole values print with ".0".
     */
    private static Double roundHalfUp(double value, int decimalDigits) {
        BigDecimal bigDecimal = BigDecimal.valueOf(value);
        bigDecimal = bigDecimal.setScale(decimalDigits, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }

    /**
     * 12,345 gives "1.2万", 1,500,000 gives "150.0万" and 123,456,789 gives "1.2亿". Counts below
     * 10,000, including negative ones, are printed unchanged.
     */
    public static String formatCountCn(long count) {
        if (count >= 10000L && count < 1000000L) {
            return roundHalfUp(count / 10000.0, 1) + "万";
        } else if (count >= 1000000L && count < 100000000L) {
            return roundHalfUp(count / 10000.0, 1) + "万";
        } else if (count >= 100000000L) {
            return roundHalfUp(count / 100000000.0, 1) + "亿";
        } else {
            return String.valueOf(count);
        }
    }

    /**
     * Uses the same thresholds as formatCountCn but writes "w" below 100,000,000; for example,
     * 20,000 gives "2.0w".
     */
    public static String formatCountW(long count) {
        if (count >= 10000L && count < 1000000L) {
            return roundHalfUp(count / 10000.0, 1) + "w";
        } else if (count >= 1000000L && count < 100000000L) {
            return roundHalfUp(count / 10000.0, 1) + "w";
        } else if (count >= 100000000L) {
            return roundHalfUp(count / 100000000.0, 1) + "亿";
        } else {
            return String.valueOf(count);
        }
    }

    public static boolean parseBoolean(String s) {
        try {
            return Boolean.parseBoolean(s);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Null, non-numeric or out-of-range input returns 0, which callers cannot tell apart from a
     * parsed 0.
     */
    public static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
