package com.ximalaya.ting.kid.domain.exception.common;

import com.ximalaya.ting.kid.domain.exception.network.ConnectionException;

/**
 * No network is available. Shown as a network error.
 */
public class NetworkUnavailableException extends ConnectionException {
}
