package com.ximalaya.ting.kid.domain.exception.net;

import com.ximalaya.ting.kid.domain.exception.network.ConnectionException;

/**
 * A request failed on the network.
 */
public class NetworkException extends ConnectionException {
}
