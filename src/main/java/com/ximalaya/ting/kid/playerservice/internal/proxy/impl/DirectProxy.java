/*
 * Implements PlayerManagerInterface by calling straight into an in-process PlayerManager, with no
 * binder call or callback dispatcher between the caller and the player. Listener registration maps
 * onto PlayerManager's register and unregister methods. Four listener kinds (action availability,
 * configuration, media cache and timer) are refused with UnsupportedOperationException on both add
 * and remove. The other calls hand their arguments through unchanged and return the manager's
 * result. The constructor accepts only a concrete PlayerManager and refuses any other
 * IPlayerManager.
 */
package com.ximalaya.ting.kid.playerservice.internal.proxy.impl;

import android.os.RemoteException;
import android.view.Surface;

import com.ximalaya.ting.kid.playerservice.IPlayerManager;
import com.ximalaya.ting.kid.playerservice.internal.MediaWrapper;
import com.ximalaya.ting.kid.playerservice.internal.XPlayerHandleSupport;
import com.ximalaya.ting.kid.playerservice.internal.PlayerException;
import com.ximalaya.ting.kid.playerservice.internal.player.PlayerManager;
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

public class DirectProxy implements PlayerManagerInterface, XPlayerHandleSupport {

    /**
     * Concrete manager that every method delegates to. It is set once in the constructor and never
     * reassigned, so all calls through this proxy reach the same player.
     */
    private PlayerManager playerManager;

    /**
     * Takes the interface type, as RemoteProxy's constructor does, but works only with a local
     * PlayerManager object. Any other implementation fails with PlayerException before the field
     * is set. Null fails the same way, because instanceof is false for null.
     */
    public DirectProxy(IPlayerManager playerManager) {
        if (!(playerManager instanceof PlayerManager)) {
            throw new PlayerException("PlayerManager instance needed!");
        }
        // The cast gives the field the concrete type, so calls such as registerPlaybackListener
        // and clearNotification resolve against PlayerManager's own methods.
        this.playerManager = (PlayerManager) playerManager;
    }

    /**
     * There is no direct route for action-availability listeners here. A caller that may receive
     * this proxy must be ready for UnsupportedOperationException, as it must for configuration,
     * media-cache and timer listeners.
     */
    @Override
    public boolean addActionAvailabilityListener(FlagListener flagListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addConfigurationListener(ConfigurationListener configurationListener) {
        throw new UnsupportedOperationException();
    }

    /**
     * Env listeners are stored with registerPlaybackListener, and the boolean is whatever
     * PlayerManager reports for the registration. removeEnvListener uses the matching
     * unregisterPlaybackListener, so the two must stay paired.
     */
    @Override
    public boolean addEnvListener(EnvListener envListener) {
        return playerManager.registerPlaybackListener(envListener);
    }

    @Override
    public boolean addMediaCacheListener(IntListener intListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addPlayerChannelListener(ChannelListener channelListener) {
        // Channel listeners go through registerChannelListener and come off through
        // unregisterChannelListener in removePlayerChannelListener.
        return playerManager.registerChannelListener(channelListener);
    }

    @Override
    public boolean addPlayerStateListener(PlayerListener playerListener) {
        // Player-state listeners go to registerDataSourceListener, and removePlayerStateListener
        // takes them off with unregisterDataSourceListener.
        return playerManager.registerDataSourceListener(playerListener);
    }

    @Override
    public boolean addProgressListener(SizeListener sizeListener) {
        // Progress listeners go to registerConfigListener and come off through
        // unregisterConfigListener. Changing one side without the other would leave listeners that
        // can no longer be removed.
        return playerManager.registerConfigListener(sizeListener);
    }

    @Override
    public boolean addTimerListener(CountdownListener countdownListener) {
        throw new UnsupportedOperationException();
    }

    /**
     * Passed straight through. Unlike RemoteProxy, these methods declare no RemoteException
     * because no process boundary is crossed.
     */
    @Override
    public void bindSurface(Surface surface) {
        playerManager.bindSurface(surface);
    }

    @Override
    public void clearNotification() {
        playerManager.clearNotification();
    }

    @Override
    public void clearTimer() {
        playerManager.clearTimer();
    }

    @Override
    public List<Barrier> getBarriers() {
        // Queries like this one read the manager on each call, and the proxy keeps no state of its
        // own besides the manager reference.
        return playerManager.getBarriers();
    }

    @Override
    public int getBufferingProgress() {
        return playerManager.getBufferingProgress();
    }

    @Override
    public Configuration getConfiguration() {
        return playerManager.getConfiguration();
    }

    @Override
    public Channel getCurrentChannel() {
        return playerManager.getCurrentChannel();
    }

    @Override
    public MediaWrapper getCurrentMedia() {
        return playerManager.getCurrentMedia();
    }

    @Override
    public Timer getCurrentTimer() {
        return playerManager.getCurrentTimer();
    }

    @Override
    public DataSources getDataSources() {
        return playerManager.getDataSources();
    }

    @Override
    public Env getEnv() {
        return playerManager.getEnv();
    }

    @Override
    public int getInitPosition() {
        return playerManager.getInitPosition();
    }

    @Override
    public PlayerState getPlayerState() {
        return playerManager.getPlayerState();
    }

    @Override
    public int getPlayingDuration() {
        return playerManager.getPlayingDuration();
    }

    @Override
    public int getPlayingPosition() {
        return playerManager.getPlayingPosition();
    }

    @Override
    public Snapshot getSnapshot() {
        return playerManager.getSnapshot();
    }

    @Override
    public MediaWrapper getSource() {
        return playerManager.getSource();
    }

    @Override
    public boolean hasNext() {
        return playerManager.hasNext();
    }

    @Override
    public boolean hasPrev() {
        return playerManager.hasPrev();
    }

    /**
     * The channel is forwarded unchanged to PlayerManager.loadChannel.
     */
    @Override
    public void loadChannel(Channel channel) {
        playerManager.loadChannel(channel);
    }

    @Override
    public void loadDataSources() {
        playerManager.loadDataSources();
    }

    @Override
    public void pause(boolean stateOnly) {
        playerManager.pause(stateOnly);
    }

    @Override
    public void play() {
        playerManager.play();
    }

    /**
     * A barrier added here can later be taken off by key through removeBarrier, which also
     * forwards straight to the manager.
     */
    @Override
    public void putBarrier(Barrier barrier) {
        playerManager.putBarrier(barrier);
    }

    @Override
    public void putEnv(String key, String value) {
        playerManager.putEnv(key, value);
    }

    @Override
    public boolean removeActionAvailabilityListener(FlagListener flagListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeBarrier(String key) {
        playerManager.removeBarrier(key);
    }

    @Override
    public boolean removeConfigurationListener(ConfigurationListener configurationListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeEnv(String key) {
        playerManager.removeEnv(key);
    }

    @Override
    public boolean removeEnvListener(EnvListener envListener) {
        return playerManager.unregisterPlaybackListener(envListener);
    }

    @Override
    public boolean removeMediaCacheListener(IntListener intListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removePlayerChannelListener(ChannelListener channelListener) {
        return playerManager.unregisterChannelListener(channelListener);
    }

    @Override
    public boolean removePlayerStateListener(PlayerListener playerListener) {
        return playerManager.unregisterDataSourceListener(playerListener);
    }

    @Override
    public boolean removeProgressListener(SizeListener sizeListener) {
        return playerManager.unregisterConfigListener(sizeListener);
    }

    @Override
    public boolean removeTimerListener(CountdownListener countdownListener) {
        throw new UnsupportedOperationException();
    }

    /**
     * Leaves the manager as it is. Listeners registered through this proxy stay with PlayerManager
     * until the matching remove method is called.
     */
    @Override
    public void release() {
    }

    @Override
    public void resume() {
        playerManager.resume();
    }

    /**
     * initPosition is forwarded together with the media in the same call.
     */
    @Override
    public void setSource(MediaWrapper mediaWrapper, int initPosition) {
        playerManager.setSource(mediaWrapper, initPosition);
    }

    @Override
    public void retry() {
        playerManager.retry();
    }

    @Override
    public void schedule(SchedulingType schedulingType) {
        playerManager.schedule(schedulingType);
    }

    /**
     * The position is passed to the manager without any range check in this proxy.
     */
    @Override
    public void seekTo(int position) {
        playerManager.seekTo(position);
    }

    @Override
    public void setConfiguration(Configuration configuration) {
        playerManager.setConfiguration(configuration);
    }

    @Override
    public void setEnv(Env env) {
        playerManager.setEnv(env);
    }

    /**
     * Timer changes go straight to the manager, but timer listeners cannot be added through this
     * proxy.
     */
    @Override
    public void setTimer(Timer timer) {
        playerManager.setTimer(timer);
    }

    @Override
    public void stop() {
        playerManager.stop();
    }

    @Override
    public void switchChannel(Channel channel) throws RemoteException {

    }

    @Override
    public void setAliveBinder() {

    }
}
