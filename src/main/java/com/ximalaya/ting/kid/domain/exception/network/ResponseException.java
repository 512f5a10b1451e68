/*
 * Response failure exception with an optional code and message; the empty constructor gives code
 * -1, and code-only leaves the message null.
 */
package com.ximalaya.ting.kid.domain.exception.network;

import com.ximalaya.ting.kid.domain.exception.DomainException;

public class ResponseException extends DomainException {
    public ResponseException(int code) {
        super(code);
    }

    public ResponseException() {
    }

    public ResponseException(int code, String message) {
        super(code, message);
    }
}
