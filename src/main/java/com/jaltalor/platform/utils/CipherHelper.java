package com.jaltalor.platform.utils;

import android.util.Base64;

import com.jaltalor.platform.utils.cipher.CipherConfig;
import com.jaltalor.platform.utils.cipher.CryptoLog;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts text with the algorithm, key, IV and charset of its CipherConfig and returns the
 * result as Base64. A failure is logged and gives null.
 */
public class CipherHelper {
    private final CipherConfig config;

    public CipherHelper(CipherConfig config) {
        this.config = config;
    }

    public String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(config.getTransformation());
            SecretKeySpec key = new SecretKeySpec(config.getKey(), config.getAlgorithm());
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(config.getIv()));
            byte[] encrypted = cipher.doFinal(text.getBytes(config.getCharset()));
            return Base64.encodeToString(encrypted, 0);
        } catch (Exception e) {
            CryptoLog.logError("CipherHelper", "encrypt", e);
            return null;
        }
    }
}
