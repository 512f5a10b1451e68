package com.ximalaya.ting.kid.domain.exception.response;

import com.ximalaya.ting.kid.domain.exception.network.ResponseException;

/**
 * The server answered with a non-zero result code.
 */
public class ResponseCodeException extends ResponseException {

    public ResponseCodeException(int code) {
        super(code);
    }
}
