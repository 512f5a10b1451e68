/*
 * Unchecked exception that carries only a detail message.
 */
package com.ximalaya.ting.kid.playerservice.internal;

public class PlayerException extends RuntimeException {
    public PlayerException(String detailMessage) {
        super(detailMessage);
    }
}
