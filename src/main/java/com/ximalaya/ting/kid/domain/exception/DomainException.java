/*
 * Base checked exception for the domain layer, which adds an integer code to Exception.
 */
package com.ximalaya.ting.kid.domain.exception;

public class DomainException extends Exception {
    private int code;

    public int getCode() {
        return code;
    }

    public DomainException() {
        this(-1);
    }

    /**
     * Leaves code at its default 0, while the no-argument constructor sets -1.
     */
    public DomainException(Throwable throwable) {
        super(throwable);
    }

    public DomainException(int code) {
        this(code, null);
    }

    public DomainException(int code, String message) {
        super(message);
        this.code = code;
    }
}
