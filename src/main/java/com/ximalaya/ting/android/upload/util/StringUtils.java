/*
 * Joins an array of strings with a separator between neighbours.
 */
package com.ximalaya.ting.android.upload.util;

public final class StringUtils {


    public static String join(String[] array, String separator) {
        // A null array gives null and an empty one gives "". Null elements add nothing, so {"a",
        // null, "b"} with "," gives "a,,b".
        if (array == null) {
            return null;
        }
        int noOfItems = array.length;
        StringBuilder buffer;
        if (noOfItems <= 0) {
            return "";
        }

        //(the length of the first String + separator.length) * number of array
        buffer = new StringBuilder(noOfItems * (
                (array[0] == null ? 16 : array[0].length()) + ((separator != null && !separator.equals("")) ? separator.length() : 0))
        );

        for (int index = 0; index < noOfItems; index++) {
            if (index > 0) {
                buffer.append(separator);
            }
            if (array[index] != null) {
                buffer.append(array[index]);
            }
        }
        return buffer.toString();
    }

}
