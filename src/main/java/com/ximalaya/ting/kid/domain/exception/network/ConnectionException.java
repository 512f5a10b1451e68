/*
 * Connection failure exception; wrapping a cause leaves code 0, while the empty constructor gives
 * -1.
 */
package com.ximalaya.ting.kid.domain.exception.network;

import com.ximalaya.ting.kid.domain.exception.DomainException;

public class ConnectionException extends DomainException {
    public ConnectionException(Throwable th) {
        super(th);
    }

    public ConnectionException() {
    }
}
