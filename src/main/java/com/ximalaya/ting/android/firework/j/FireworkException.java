/*
 * Unchecked exception, via AndroidRuntimeException, that carries only a message.
 */
package com.ximalaya.ting.android.firework.j;

import android.util.AndroidRuntimeException;

public class FireworkException extends AndroidRuntimeException {

    public FireworkException(String msg) {
        super(msg);
    }
}
