/*
 * Hashing helper that returns MD5 digests as text.
 */
package com.ximalaya.xiaoya.mobilesdk.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5Utils {

    /**
     * MD5 of the UTF-8 text as 32 lower-case hex digits.
     */
    public static String md5Str32(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte becomes two hex digits, high nibble first. The 0xf mask removes sign
                // extension, so byte -1 gives "ff" and byte 5 gives "05". The 16 digest bytes
                // therefore give 32 characters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
