package com.ximalaya.xiaoya.internal.business.track.helper;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a track log body with AES (ECB, PKCS5 padding). The 128-bit AES key is the MD5 digest
 * of the given key text, so any key text, including "", gives a valid key.
 */
final class PayloadCipher {

    static byte[] encrypt(byte[] data, String key) {
        try {
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(Charset.forName("UTF-8")));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("encrypt track log failed", e);
        }
    }
}
