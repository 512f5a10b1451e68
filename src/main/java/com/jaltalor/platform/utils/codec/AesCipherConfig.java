/*
 * Supplies AES settings: CBC mode with PKCS5 padding, a UTF-8 charset name, and key and IV bytes
 * from fixed strings.
 */
package com.jaltalor.platform.utils.codec;

import com.jaltalor.platform.utils.cipher.CipherConfig;

public class AesCipherConfig implements CipherConfig {
    @Override
    public byte[] getIv() {
        return "0392039203920300".getBytes();
    }

    @Override
    public byte[] getKey() {
        // With an ASCII-compatible default charset this 16-character string gives a 16-byte key,
        // which is AES-128.
        return "YOUR_AES_KEY_16B".getBytes();
    }

    @Override
    public String getTransformation() {
        return "AES/CBC/PKCS5Padding";
    }

    @Override
    public String getAlgorithm() {
        return "AES";
    }

    @Override
    public String getCharset() {
        return "utf-8";
    }
}
