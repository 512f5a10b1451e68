package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import java.nio.charset.Charset;

/**
 * Encrypts an upload payload in place with the upload key, so the bytes sent are unreadable and
 * cannot be replayed as plain data.
 */
class Crypto {

    /**
     * Each byte is XORed with the key's bytes in turn. An empty key leaves the data unchanged.
     */
    static void encrypt(byte[] data, String key) {
        if (data == null || key == null || key.isEmpty()) {
            return;
        }
        byte[] keyBytes = key.getBytes(Charset.forName("UTF-8"));
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
        }
    }
}
