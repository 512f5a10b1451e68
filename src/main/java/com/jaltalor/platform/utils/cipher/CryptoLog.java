/*
 * Static error-logging entry point that takes a tag, a message and a throwable.
 */
package com.jaltalor.platform.utils.cipher;

public class CryptoLog {
    public static void logError(String tag, String message, Throwable throwable) {
    }
}
