/*
 * Defines every operation a client can perform on the player manager: registering and removing
 * listeners, controlling playback, and reading or changing the channel, source, timer, barriers,
 * environment and configuration. PlayerManagerProxies returns it as either a DirectProxy or a
 * RemoteProxy wrapping an IPlayerManager, so callers stay the same whichever proxy is used. Most
 * calls declare android's RemoteException, which a Binder call can throw, so callers must handle
 * it.
 */
package com.ximalaya.ting.kid.playerservice.internal.proxy;

import android.os.RemoteException;
import android.view.Surface;

import com.ximalaya.ting.kid.playerservice.internal.MediaWrapper;
import com.ximalaya.ting.kid.playerservice.listener.ChannelListener;
import com.ximalaya.ting.kid.playerservice.listener.ConfigurationListener;
import com.ximalaya.ting.kid.playerservice.listener.CountdownListener;
import com.ximalaya.ting.kid.playerservice.listener.EnvListener;
import com.ximalaya.ting.kid.playerservice.listener.FlagListener;
import com.ximalaya.ting.kid.playerservice.listener.IntListener;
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

public interface PlayerManagerInterface {

    /**
     * Listener add and remove methods return a boolean instead of throwing RemoteException, so
     * registration failures are reported through the return value, not as an exception.
     */
    boolean addActionAvailabilityListener(FlagListener listener);

    boolean addConfigurationListener(ConfigurationListener listener);

    boolean addEnvListener(EnvListener listener);

    boolean addMediaCacheListener(IntListener listener);

    boolean addPlayerChannelListener(ChannelListener listener);

    boolean addPlayerStateListener(PlayerListener listener);

    boolean addProgressListener(SizeListener listener);

    boolean addTimerListener(CountdownListener listener);

    /**
     * Passes a Surface to the player, presumably for video output; like most calls here, it can
     * fail with RemoteException.
     */
    void bindSurface(Surface surface) throws RemoteException;

    void clearTimer() throws RemoteException;

    List<Barrier> getBarriers() throws RemoteException;

    int getBufferingProgress() throws RemoteException;

    Configuration getConfiguration() throws RemoteException;

    Channel getCurrentChannel() throws RemoteException;

    MediaWrapper getCurrentMedia() throws RemoteException;

    Timer getCurrentTimer() throws RemoteException;

    DataSources getDataSources() throws RemoteException;

    Env getEnv() throws RemoteException;

    int getInitPosition() throws RemoteException;

    PlayerState getPlayerState() throws RemoteException;

    int getPlayingDuration() throws RemoteException;

    int getPlayingPosition() throws RemoteException;

    Snapshot getSnapshot() throws RemoteException;

    MediaWrapper getSource() throws RemoteException;

    boolean hasNext() throws RemoteException;

    boolean hasPrev() throws RemoteException;

    void pause(boolean isHardPause) throws RemoteException;

    /**
     * A barrier is added as an object but removed by its type string, so removeBarrier takes the
     * type, not the Barrier instance.
     */
    void putBarrier(Barrier barrier) throws RemoteException;

    /**
     * Environment entries can be changed one name-value pair at a time with putEnv and removeEnv,
     * or replaced all at once with setEnv.
     */
    void putEnv(String name, String value) throws RemoteException;

    /**
     * release and setAliveBinder, like the listener methods, declare no RemoteException.
     */
    void release();

    boolean removeActionAvailabilityListener(FlagListener listener);

    void removeBarrier(String barrierType) throws RemoteException;

    boolean removeConfigurationListener(ConfigurationListener listener);

    void removeEnv(String name) throws RemoteException;

    boolean removeEnvListener(EnvListener listener);

    boolean removeMediaCacheListener(IntListener listener);

    boolean removePlayerChannelListener(ChannelListener listener);

    boolean removePlayerStateListener(PlayerListener listener);

    boolean removeProgressListener(SizeListener listener);

    boolean removeTimerListener(CountdownListener listener);

    void resume() throws RemoteException;

    void retry() throws RemoteException;

    void schedule(SchedulingType type) throws RemoteException;

    void seekTo(int position) throws RemoteException;

    void setAliveBinder();

    void setConfiguration(Configuration configuration) throws RemoteException;

    void setEnv(Env env) throws RemoteException;

    /**
     * The source and its start position are set in one call; getInitPosition reads that position
     * back.
     */
    void setSource(MediaWrapper media, int initPosition) throws RemoteException;

    void setTimer(Timer timer) throws RemoteException;

    void stop() throws RemoteException;

    void switchChannel(Channel channel) throws RemoteException;

}
