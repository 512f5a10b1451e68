/*
 * Extends the remote player handle with notification clearing, channel and data-source loading, a
 * flagged pause and play, each sent straight to the manager viewed as a DirectProxy, with no
 * RemoteException handling around them.
 */
package com.ximalaya.ting.kid.playerservice.internal;

import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.internal.proxy.PlayerManagerInterface;
import com.ximalaya.ting.kid.playerservice.internal.proxy.impl.DirectProxy;
import com.ximalaya.ting.kid.playerservice.model.Channel;

public class ExtendedRemotePlayerHandle
        extends RemotePlayerHandle
        implements XPlayerHandle, XPlayerHandleSupport {

    public ExtendedRemotePlayerHandle(PlayerManagerInterface playerManager) {
        super(playerManager);
    }

    /**
     * The cast runs on every call, so a handle built on any other PlayerManagerInterface throws
     * ClassCastException once one of these extended methods is used.
     */
    private DirectProxy getExtendedManager() {
        return (DirectProxy) playerManager;
    }

    @Override
    public void clearNotification() {
        getExtendedManager().clearNotification();
    }

    @Override
    public PlayerHandle fork() {
        // Builds the copy as this extended type so it keeps these methods; like the base fork it
        // shares the listener list objects rather than copying them.
        RemotePlayerHandle handle = new ExtendedRemotePlayerHandle(playerManager);
        handle.playerChannelListeners = playerChannelListeners;
        handle.actionAvailabilityListeners = actionAvailabilityListeners;
        handle.configurationListeners = configurationListeners;
        handle.envListeners = envListeners;
        handle.mediaCacheListeners = mediaCacheListeners;
        handle.playerStateListeners = playerStateListeners;
        handle.progressListeners = progressListeners;
        handle.timerListeners = timerListeners;
        return handle;
    }

    @Override
    public void loadChannel(Channel channel) {
        getExtendedManager().loadChannel(channel);
    }

    @Override
    public void loadDataSources() {
        getExtendedManager().loadDataSources();
    }

    @Override
    public void pause(boolean load) {
        getExtendedManager().pause(load);
    }

    @Override
    public void play() {
        getExtendedManager().play();
    }
}
