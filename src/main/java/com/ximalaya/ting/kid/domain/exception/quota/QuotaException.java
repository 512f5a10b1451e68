/*
 * Coded exception whose code is fixed at 50, with no message.
 */
package com.ximalaya.ting.kid.domain.exception.quota;

import com.ximalaya.ting.kid.domain.exception.CodedException;

public class QuotaException extends CodedException {
    public QuotaException() {
        super(50, null);
    }
}
