/*
 * Base64-encodes the string form of the third argument, and returns null if either of the first
 * two arguments is null.
 */
package com.jaltalor.platform.utils.encoder;

import android.util.Base64;

import com.jaltalor.platform.utils.codec.Encoder;

public class Base64Encoder implements Encoder {
    @Override
    public String encode(Object... args) {
        // At least three arguments are needed; fewer throws ArrayIndexOutOfBoundsException, and a
        // null third argument throws outside the try.
        if (args[0] == null) {
            return null;
        }
        if (args[1] == null) {
            return null;
        }
        String text = args[2].toString();
        try {
            // Flag 0 is Base64.DEFAULT, so the output contains line breaks.
            return Base64.encodeToString(text.getBytes(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
