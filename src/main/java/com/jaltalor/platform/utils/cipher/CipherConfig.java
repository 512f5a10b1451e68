/*
 * Describes the settings a cipher needs: algorithm, transformation, charset, key bytes and IV
 * bytes.
 */
package com.jaltalor.platform.utils.cipher;

public interface CipherConfig {
    String getAlgorithm();

    String getCharset();

    byte[] getIv();

    byte[] getKey();

    String getTransformation();
}
