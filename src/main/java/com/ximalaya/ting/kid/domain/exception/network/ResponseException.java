package com.ximalaya.ting.kid.domain.exception.network;

import com.ximalaya.ting.kid.domain.exception.DomainException;

public class ResponseException extends DomainException {
    public ResponseException(int i) {
        super(i);
    }

    /**
     * Gets code -1 through DomainException's no-arg constructor.
     */
    public ResponseException() {
    }

    public ResponseException(int i, String str) {
        super(i, str);
    }
}
