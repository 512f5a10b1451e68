/*
 * Domain exception that always carries a caller-supplied numeric code and message.
 */
package com.ximalaya.ting.kid.domain.exception;

public class CodedException extends DomainException {
    public CodedException(int code, String message) {
        super(code, message);
    }
}
