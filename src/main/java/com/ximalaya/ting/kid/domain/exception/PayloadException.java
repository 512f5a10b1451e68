/*
 * Coded exception that can carry any payload object, set after construction; without an argument
 * its code is 1.
 */
package com.ximalaya.ting.kid.domain.exception;

public class PayloadException extends CodedException {
    private Object payload;

    public Object getPayload() {
        return this.payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public PayloadException() {
        this(1);
    }

    public PayloadException(int code) {
        super(code, null);
    }
}
