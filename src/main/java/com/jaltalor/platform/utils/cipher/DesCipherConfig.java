/*
 * Supplies DES settings: CBC mode with PKCS5 padding, a UTF-8 charset name, and key and IV bytes
 * built from fixed strings.
 */
package com.jaltalor.platform.utils.cipher;

public class DesCipherConfig implements CipherConfig {
    @Override
    public byte[] getIv() {
        // getBytes() here uses the platform default charset, not getCharset(), and builds a new
        // array on each call.
        return "4730485746830705".getBytes();
    }

    @Override
    public byte[] getKey() {
        return "YOUR_DES_KEY_16B".getBytes();
    }

    @Override
    public String getTransformation() {
        return "DES/CBC/PKCS5Padding";
    }

    @Override
    public String getAlgorithm() {
        return "DES";
    }

    @Override
    public String getCharset() {
        return "utf-8";
    }
}
