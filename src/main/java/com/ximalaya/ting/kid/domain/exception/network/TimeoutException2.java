/*
 * Timeout exception with no state of its own; its code is -1.
 */
package com.ximalaya.ting.kid.domain.exception.network;

import com.ximalaya.ting.kid.domain.exception.DomainException;

public class TimeoutException2 extends DomainException {
}
