/*
 * Shortens counts to Chinese units: digits below 10,000, then 万 below 10^8, then 亿, with one
 * decimal truncated rather than rounded.
 */
package com.ximalaya.ting.kid.util;

public class CountFormatter {

    public static String formatInt(int count) {
        return formatCount((long) count);
    }

    /**
     * Both unit branches pass tenths of the unit. Examples: 12,345 gives 12 and "1.2万"; 20,000
     * gives "2万"; 150,000,000 gives "1.5亿".
     */
    public static String formatCount(long count) {
        if(count < 10000) {
            return count + "";
        } else if(count/10000 < 10000){
            return formatWithUnit(count/1000, "万");
        } else {
            return formatWithUnit((count/10000) / 1000, "亿");
        }
    }

    /**
     * A zero tenth is dropped; otherwise a point goes before the last digit. number is at least 10
     * here.
     */
    private static String formatWithUnit(long number, String unit) {
        if(number % 10 == 0) {
            return String.valueOf(number/10) + unit;
        } else {
            String numberStr = String.valueOf(number);
            return numberStr.substring(0, numberStr.length()-1) + "." + numberStr.substring(numberStr.length()-1, numberStr.length()) + unit;
        }
    }
}
