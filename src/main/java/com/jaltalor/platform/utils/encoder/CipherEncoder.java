/*
 * Encrypts the string form of the third argument with a CipherHelper that is created on the first
 * call and kept. The fourth argument of that first call fixes AES or DES for the whole life of the
 * instance.
 */
package com.jaltalor.platform.utils.encoder;

import com.jaltalor.platform.utils.CipherHelper;
import com.jaltalor.platform.utils.codec.AesCipherConfig;
import com.jaltalor.platform.utils.codec.Encoder;
import com.jaltalor.platform.utils.cipher.DesCipherConfig;

public class CipherEncoder implements Encoder {
    /**
     * Stays null until the first encode, then is reused, so later calls ignore their fourth
     * argument.
     */
    private CipherHelper cipherHelper;

    @Override
    public String encode(Object... args) {
        // On the first call four arguments are needed, because args[3] is read when building the
        // helper.
        if (args[0] == null) {
            return null;
        }
        if (args[1] == null) {
            return null;
        }
        String text = args[2].toString();
        if (this.cipherHelper == null) {
            // Any non-null fourth argument selects AES; a null one selects DES.
            this.cipherHelper = new CipherHelper(args[3] instanceof Object ? new AesCipherConfig() : new DesCipherConfig());
        }
        return this.cipherHelper.encrypt(text);
    }
}
