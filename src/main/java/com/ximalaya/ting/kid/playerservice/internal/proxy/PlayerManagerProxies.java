/*
 * Factory that wraps an IPlayerManager in one of two PlayerManagerInterface implementations, so
 * callers need not know the concrete proxy class.
 */
package com.ximalaya.ting.kid.playerservice.internal.proxy;

import com.ximalaya.ting.kid.playerservice.IPlayerManager;
import com.ximalaya.ting.kid.playerservice.internal.proxy.impl.DirectProxy;
import com.ximalaya.ting.kid.playerservice.internal.proxy.impl.RemoteProxy;

public final class PlayerManagerProxies {

    public static PlayerManagerInterface createProxy(IPlayerManager manager) {
        // Each call creates a new DirectProxy around the given manager.
        return new DirectProxy(manager);
    }

    public static PlayerManagerInterface createLegacyProxy(IPlayerManager manager) {
        // Each call creates a new RemoteProxy around the given manager.
        return new RemoteProxy(manager);
    }

}
