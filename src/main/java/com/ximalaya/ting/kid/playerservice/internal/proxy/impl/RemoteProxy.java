/*
 * Implements PlayerManagerInterface over an IPlayerManager that may live in another process,
 * splitting the work between two collaborators built from the same manager. Every listener add and
 * remove goes to a PlayerCallbackDispatcher created in the constructor. Commands and queries are
 * forwarded directly to the manager and may fail with RemoteException. release acts only on the
 * dispatcher, and the manager reference stays set afterwards.
 */
package com.ximalaya.ting.kid.playerservice.internal.proxy.impl;

import android.os.Binder;
import android.os.RemoteException;
import android.view.Surface;

import com.ximalaya.ting.kid.playerservice.IPlayerManager;
import com.ximalaya.ting.kid.playerservice.internal.MediaWrapper;
import com.ximalaya.ting.kid.playerservice.internal.proxy.PlayerManagerInterface;
import com.ximalaya.ting.kid.playerservice.listener.ConfigurationListener;
import com.ximalaya.ting.kid.playerservice.listener.CountdownListener;
import com.ximalaya.ting.kid.playerservice.listener.EnvListener;
import com.ximalaya.ting.kid.playerservice.listener.FlagListener;
import com.ximalaya.ting.kid.playerservice.listener.IntListener;
import com.ximalaya.ting.kid.playerservice.listener.ChannelListener;
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener;
import com.ximalaya.ting.kid.playerservice.listener.SizeListener;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Env;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;
import com.ximalaya.ting.kid.playerservice.model.Snapshot;
import com.ximalaya.ting.kid.playerservice.model.Timer;
import com.ximalaya.ting.kid.playerservice.model.config.Configuration;

import java.util.List;

public class RemoteProxy implements PlayerManagerInterface {

    /**
     * Handles listener registration for this proxy. Every add and remove method delegates here,
     * and release is the only teardown call made on it.
     */
    private PlayerCallbackDispatcher dispatcher;

    /**
     * Target of all calls that are not about listeners. The same object is handed to the
     * dispatcher, so commands and callbacks refer to one manager.
     */
    private IPlayerManager manager;

    /**
     * Both fields are set before the constructor returns, so no method sees a null dispatcher. The
     * manager argument itself is not checked for null here.
     */
    public RemoteProxy(IPlayerManager playerManager) {
        super();
        new Binder();
        this.manager = playerManager;
        dispatcher = new PlayerCallbackDispatcher(playerManager);
    }

    /**
     * Unlike DirectProxy, all eight listener kinds are supported here. Each add returns the
     * dispatcher's result and has a matching remove below.
     */
    @Override
    public boolean addActionAvailabilityListener(FlagListener flagListener) {
        return dispatcher.addActionAvailabilityListener(flagListener);
    }

    @Override
    public boolean addConfigurationListener(ConfigurationListener configurationListener) {
        return dispatcher.addConfigurationListener(configurationListener);
    }

    @Override
    public boolean addEnvListener(EnvListener envListener) {
        return dispatcher.addEnvListener(envListener);
    }

    @Override
    public boolean addMediaCacheListener(IntListener intListener) {
        return dispatcher.addMediaCacheListener(intListener);
    }

    @Override
    public boolean addPlayerChannelListener(ChannelListener channelListener) {
        // The names differ between the two sides: "PlayerChannel" on this interface and "Channel"
        // on the dispatcher, for both add and remove.
        return dispatcher.addChannelListener(channelListener);
    }

    @Override
    public boolean addPlayerStateListener(PlayerListener playerListener) {
        return dispatcher.addPlayerStateListener(playerListener);
    }

    @Override
    public boolean addProgressListener(SizeListener sizeListener) {
        return dispatcher.addProgressListener(sizeListener);
    }

    @Override
    public boolean addTimerListener(CountdownListener countdownListener) {
        return dispatcher.addTimerListener(countdownListener);
    }

    /**
     * Forwarded as is. A RemoteException from the manager is not caught here and propagates to the
     * caller.
     */
    @Override
    public void bindSurface(Surface surface) throws RemoteException {
        manager.bindSurface(surface);
    }

    @Override
    public void clearTimer() throws RemoteException {
        manager.clearTimer();
    }

    @Override
    public List<Barrier> getBarriers() throws RemoteException {
        // Each query goes to the manager on every call and nothing is cached in the proxy, so
        // repeated reads of position or state repeat the call.
        return manager.getBarriers();
    }

    @Override
    public int getBufferingProgress() throws RemoteException {
        return manager.getBufferingProgress();
    }

    @Override
    public Configuration getConfiguration() throws RemoteException {
        return manager.getConfiguration();
    }

    @Override
    public Channel getCurrentChannel() throws RemoteException {
        return manager.getCurrentChannel();
    }

    @Override
    public MediaWrapper getCurrentMedia() throws RemoteException {
        return manager.getCurrentMedia();
    }

    @Override
    public Timer getCurrentTimer() throws RemoteException {
        return manager.getCurrentTimer();
    }

    @Override
    public DataSources getDataSources() throws RemoteException {
        return manager.getDataSources();
    }

    @Override
    public Env getEnv() throws RemoteException {
        return manager.getEnv();
    }

    @Override
    public int getInitPosition() throws RemoteException {
        return manager.getInitPosition();
    }

    @Override
    public PlayerState getPlayerState() throws RemoteException {
        return manager.getPlayerState();
    }

    @Override
    public int getPlayingDuration() throws RemoteException {
        return manager.getPlayingDuration();
    }

    @Override
    public int getPlayingPosition() throws RemoteException {
        return manager.getPlayingPosition();
    }

    @Override
    public Snapshot getSnapshot() throws RemoteException {
        return manager.getSnapshot();
    }

    @Override
    public MediaWrapper getSource() throws RemoteException {
        return manager.getSource();
    }

    @Override
    public boolean hasNext() throws RemoteException {
        return manager.hasNext();
    }

    @Override
    public boolean hasPrev() throws RemoteException {
        return manager.hasPrev();
    }

    /**
     * stateOnly is handed on unchanged, so the manager alone decides its effect.
     */
    @Override
    public void pause(boolean stateOnly) throws RemoteException {
        manager.pause(stateOnly);
    }

    @Override
    public void putBarrier(Barrier barrier) throws RemoteException {
        manager.putBarrier(barrier);
    }

    @Override
    public void putEnv(String key, String value) throws RemoteException {
        manager.putEnv(key, value);
    }

    @Override
    public boolean removeActionAvailabilityListener(FlagListener flagListener) {
        // Removal goes to the same dispatcher as registration, so a listener must be removed
        // through the proxy that added it.
        return dispatcher.removeActionAvailabilityListener(flagListener);
    }

    @Override
    public void removeBarrier(String key) throws RemoteException {
        manager.removeBarrier(key);
    }

    @Override
    public boolean removeConfigurationListener(ConfigurationListener configurationListener) {
        return dispatcher.removeConfigurationListener(configurationListener);
    }

    @Override
    public void removeEnv(String key) throws RemoteException {
        manager.removeEnv(key);
    }

    @Override
    public boolean removeEnvListener(EnvListener envListener) {
        return dispatcher.removeEnvListener(envListener);
    }

    @Override
    public boolean removeMediaCacheListener(IntListener intListener) {
        return dispatcher.removeMediaCacheListener(intListener);
    }

    @Override
    public boolean removePlayerChannelListener(ChannelListener channelListener) {
        return dispatcher.removeChannelListener(channelListener);
    }

    @Override
    public boolean removePlayerStateListener(PlayerListener playerListener) {
        return dispatcher.removePlayerStateListener(playerListener);
    }

    @Override
    public boolean removeProgressListener(SizeListener sizeListener) {
        return dispatcher.removeProgressListener(sizeListener);
    }

    @Override
    public boolean removeTimerListener(CountdownListener countdownListener) {
        return dispatcher.removeTimerListener(countdownListener);
    }

    /**
     * Only the dispatcher is released. The manager is neither stopped nor cleared, so playback
     * continues and this proxy can still forward commands.
     */
    @Override
    public void release() {
        dispatcher.release();
    }

    @Override
    public void resume() throws RemoteException {
        manager.resume();
    }

    @Override
    public void setSource(MediaWrapper mediaWrapper, int initPosition) throws RemoteException {
        // The media and the start position are sent to the manager together in one call.
        manager.setSource(mediaWrapper, initPosition);
    }

    @Override
    public void retry() throws RemoteException {
        manager.retry();
    }

    @Override
    public void setAliveBinder() {
        // do nothing
    }

    @Override
    public void schedule(SchedulingType schedulingType) throws RemoteException {
        manager.schedule(schedulingType);
    }

    @Override
    public void seekTo(int position) throws RemoteException {
        // The position is passed to the manager without any range check in this proxy.
        manager.seekTo(position);
    }

    @Override
    public void setConfiguration(Configuration configuration) throws RemoteException {
        manager.setConfiguration(configuration);
    }

    @Override
    public void setEnv(Env env) throws RemoteException {
        manager.setEnv(env);
    }

    @Override
    public void setTimer(Timer timer) throws RemoteException {
        manager.setTimer(timer);
    }

    @Override
    public void stop() throws RemoteException {
        manager.stop();
    }

    @Override
    public void switchChannel(Channel channel) throws RemoteException {
        // Passes the channel to the manager. Any RemoteException it raises reaches the caller.
        manager.switchChannel(channel);
    }

}
