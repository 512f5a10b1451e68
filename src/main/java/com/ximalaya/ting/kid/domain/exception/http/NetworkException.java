package com.ximalaya.ting.kid.domain.exception.http;

import com.ximalaya.ting.kid.domain.exception.network.ConnectionException;

/**
 * An HTTP request failed on the network.
 */
public class NetworkException extends ConnectionException {
}
