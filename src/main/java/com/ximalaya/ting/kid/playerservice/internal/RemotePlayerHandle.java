/*
 * Forwards player commands and queries to a PlayerManagerInterface and keeps callers from seeing
 * RemoteException: each method that calls the manager outside listener handling catches it, logs
 * it under TAG and returns a fallback such as null, 0, false, an empty list or
 * PlayerState.STOPPED. Listener registration is tracked locally, because a listener is stored in
 * the matching list only after the manager accepts it. Later, release walks those lists, removes
 * each stored listener from the manager and empties the lists. Listeners added through a handle
 * should therefore be detached by releasing that handle or a fork of it, since forks share the
 * same list objects.
 */
package com.ximalaya.ting.kid.playerservice.internal;

import android.os.RemoteException;
import android.view.Surface;

import com.ximalaya.ting.kid.baseutils.Checks;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.internal.proxy.PlayerManagerInterface;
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
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;
import com.ximalaya.ting.kid.playerservice.model.Snapshot;
import com.ximalaya.ting.kid.playerservice.model.Timer;
import com.ximalaya.ting.kid.playerservice.model.config.Configuration;

import java.util.ArrayList;
import java.util.List;

public class RemotePlayerHandle implements PlayerHandle {

    /**
     * Log tag passed with every caught RemoteException.
     */
    private static final String TAG = "c";

    /**
     * Target of every call; protected so the subclass can cast it, and handed unchanged to forks
     * so they talk to the same manager.
     */
    protected PlayerManagerInterface playerManager;

    /**
     * Each list records only the listeners this handle registered successfully, so release removes
     * exactly those; forks reassign these fields to the parent's list objects, so one list can
     * belong to several handles.
     */
    protected List<ConfigurationListener> configurationListeners = new ArrayList<>();
    protected List<PlayerListener> playerStateListeners = new ArrayList<>();
    protected List<ChannelListener> playerChannelListeners = new ArrayList<>();
    protected List<FlagListener> actionAvailabilityListeners = new ArrayList<>();
    protected List<IntListener> mediaCacheListeners = new ArrayList<>();
    protected List<SizeListener> progressListeners = new ArrayList<>();
    protected List<CountdownListener> timerListeners = new ArrayList<>();
    protected List<EnvListener> envListeners = new ArrayList<>();

    public RemotePlayerHandle(PlayerManagerInterface playerManager) {
        this.playerManager = playerManager;
    }

    /**
     * Unregisters each recorded listener from the manager, then empties the list; the boolean from
     * the remove call is ignored, so the list is cleared even if the manager had already dropped a
     * listener. The other clear helpers below follow the same pattern for their listener type.
     */
    private void clearActionAvailabilityListeners() {
        for (FlagListener impl : actionAvailabilityListeners) {
            playerManager.removeActionAvailabilityListener(impl);
        }
        actionAvailabilityListeners.clear();
    }

    private void clearMediaCacheListeners() {
        for (IntListener impl : mediaCacheListeners) {
            playerManager.removeMediaCacheListener(impl);
        }
        mediaCacheListeners.clear();
    }

    private void clearConfigurationListeners() {
        for (ConfigurationListener impl : configurationListeners) {
            playerManager.removeConfigurationListener(impl);
        }
        configurationListeners.clear();
    }


    private void clearEnvListeners() {
        for (EnvListener impl : envListeners) {
            playerManager.removeEnvListener(impl);
        }
        envListeners.clear();
    }


    private void clearPlayerChannelListeners() {
        for (ChannelListener impl : playerChannelListeners) {
            playerManager.removePlayerChannelListener(impl);
        }
        playerChannelListeners.clear();
    }


    private void clearPlayerStateListeners() {
        for (PlayerListener impl : playerStateListeners) {
            playerManager.removePlayerStateListener(impl);
        }
        playerStateListeners.clear();
    }

    private void clearProgressListeners() {
        for (SizeListener impl : progressListeners) {
            playerManager.removeProgressListener(impl);
        }
        progressListeners.clear();
    }

    private void clearTimerListeners() {
        for (CountdownListener impl : timerListeners) {
            playerManager.removeTimerListener(impl);
        }
        timerListeners.clear();
    }


    /**
     * Registers with the manager first and records the listener only on success, so a listener the
     * manager rejects is never tracked and release will not try to remove it. Adding the same
     * accepted listener twice records it twice, and release then calls remove twice for it. The
     * other add methods below behave the same way.
     */
    @Override
    public boolean addActionAvailabilityListener(FlagListener listener) {
        // Runs before the manager or the list is touched; the lists are plain ArrayLists, and
        // release mutates them only after the same check.
        Checks.checkMainThread();
        if (playerManager.addActionAvailabilityListener(listener)) {

            actionAvailabilityListeners.add(listener);

            return true;
        }
        return false;
    }

    @Override
    public boolean addConfigurationListener(ConfigurationListener listener) {
        Checks.checkMainThread();
        if (playerManager.addConfigurationListener(listener)) {
            configurationListeners.add(listener);
            return true;
        }
        return false;
    }

    @Override
    public boolean addEnvListener(EnvListener listener) {
        Checks.checkMainThread();
        if (playerManager.addEnvListener(listener)) {
            envListeners.add(listener);
            return true;
        }
        return false;
    }

    @Override
    public boolean addMediaCacheListener(IntListener listener) {
        Checks.checkMainThread();
        if (playerManager.addMediaCacheListener(listener)) {
            mediaCacheListeners.add(listener);
            return true;
        }
        return false;
    }

    @Override
    public boolean addPlayerChannelListener(ChannelListener listener) {
        Checks.checkMainThread();
        if (playerManager.addPlayerChannelListener(listener)) {
            playerChannelListeners.add(listener);
            return true;
        }
        return false;
    }

    @Override
    public boolean addPlayerStateListener(PlayerListener listener) {
        Checks.checkMainThread();
        if (playerManager.addPlayerStateListener(listener)) {
            playerStateListeners.add(listener);
            return true;
        }
        return false;
    }


    @Override
    public boolean addProgressListener(SizeListener listener) {
        Checks.checkMainThread();
        if (playerManager.addProgressListener(listener)) {
            progressListeners.add(listener);
            return true;
        }
        return false;
    }

    @Override
    public boolean addTimerListener(CountdownListener listener) {
        Checks.checkMainThread();
        if (playerManager.addTimerListener(listener)) {
            timerListeners.add(listener);
            return true;
        }
        return false;
    }


    /**
     * A RemoteException is only logged, so the caller cannot tell that the surface was not bound.
     */
    @Override
    public void bindSurface(Surface surface) {
        try {
            playerManager.bindSurface(surface);
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
        }
    }

    @Override
    public void clearTimer() {
        try {
            playerManager.clearTimer();
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
        }
    }


    @Override
    public PlayerHandle fork() {
        // Creates a handle on the same manager and points its fields at this handle's list objects
        // rather than copies, so a listener added through either handle is visible to both, and
        // release on either unregisters and clears them for both.
        RemotePlayerHandle handle = new RemotePlayerHandle(playerManager);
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
    public List<Barrier> getBarriers() {
        try {
            // On failure this returns a new empty list instead of null, so callers can iterate the
            // result without a null check.
            return playerManager.getBarriers();
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
            return new ArrayList<>();
        }
    }

    @Override
    public Configuration getConfiguration() {
        try {
            return playerManager.getConfiguration();
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
            // Unlike getBarriers, this getter and the object getters below return null on
            // RemoteException, so callers must handle a null result.
            return null;
        }
    }

    @Override
    public Channel getCurrentChannel() {
        try {
            return playerManager.getCurrentChannel();
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
            return null;
        }
    }

    @Override
    public Media getCurrentMedia() {
        try {
            // The manager returns a wrapper, and getMedia unwraps it; only RemoteException is
            // caught, so any other exception thrown while unwrapping reaches the caller.
            return playerManager.getCurrentMedia().getMedia();
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
            return null;
        }
    }

    @Override
    public DataSources getDataSources() {
        try {
            return playerManager.getDataSources();
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
            return null;
        }
    }

    @Override
    public Env getEnv() {
        try {
            return playerManager.getEnv();
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
            return null;
        }
    }

    @Override
    public int getInitPosition() {
        try {
            return playerManager.getInitPosition();
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
            // The numeric getters fall back to 0, which callers cannot tell apart from a real
            // position, percentage or duration of 0.
            return 0;
        }
    }

    @Override
    public int getMediaCachePercent() {
        try {
            // The cache percentage is read from the manager's buffering progress.
            return playerManager.getBufferingProgress();
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
            return 0;
        }
    }

    @Override
    public int getMediaDuration() {
        try {
            // The media duration is read from the manager's playing duration.
            return playerManager.getPlayingDuration();
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
            return 0;
        }
    }

    @Override
    public PlayerState getPlayerState() {
        try {
            return playerManager.getPlayerState();
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
            // STOPPED is reported when the state cannot be read, so a failed call looks like an
            // idle player.
            return PlayerState.STOPPED;
        }
    }

    @Override
    public int getPlayingPosition() {
        try {
            return playerManager.getPlayingPosition();
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
            return 0;
        }
    }

    @Override
    public Snapshot getSnapshot() {
        try {
            return playerManager.getSnapshot();
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
            return null;
        }
    }

    @Override
    public Media getSource() {
        try {
            // Same unwrapping as getCurrentMedia, applied to the current source.
            return playerManager.getSource().getMedia();
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
            return null;
        }
    }

    @Override
    public Timer getTimer() {
        try {
            return playerManager.getCurrentTimer();
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
            return null;
        }
    }

    @Override
    public boolean hasNextMedia() {
        try {
            return playerManager.hasNext();
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
            // Returns false on failure, so moving to a next or previous item is treated as
            // unavailable.
            return false;
        }
    }

    @Override
    public boolean hasPrevMedia() {
        try {
            return playerManager.hasPrev();
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
            return false;
        }
    }

    @Override
    public void pause() {
        try {
            // The no-argument pause passes false to the manager's pause(boolean); the extended
            // handle exposes that flag directly.
            playerManager.pause(false);
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
        }
    }

    @Override
    public void putBarrier(Barrier barrier) {
        try {
            playerManager.putBarrier(barrier);
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
        }
    }

    @Override
    public void putEnv(String key, String value) {
        try {
            playerManager.putEnv(key, value);
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
        }
    }

    @Override
    public void release() {
        // Clears one listener type at a time in a fixed order; playerManager stays set, so the
        // handle can still forward commands and register new listeners afterwards.
        Checks.checkMainThread();
        clearConfigurationListeners();
        clearPlayerStateListeners();
        clearPlayerChannelListeners();
        clearActionAvailabilityListeners();
        clearMediaCacheListeners();
        clearProgressListeners();
        clearTimerListeners();
        clearEnvListeners();
    }

    @Override
    public void removeBarrier(String name) {
        try {
            playerManager.removeBarrier(name);
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
        }
    }

    @Override
    public void removeEnv(String key) {
        try {
            playerManager.removeEnv(key);
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
        }
    }

    @Override
    public void resume() {
        try {
            playerManager.resume();
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
        }
    }

    @Override
    public void retry() {
        try {
            playerManager.retry();
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
        }
    }

    @Override
    public void schedule(SchedulingType type) {
        try {
            playerManager.schedule(type);
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
        }
    }

    @Override
    public void seekTo(int msec) {
        try {
            // msec is passed through without any range check here.
            playerManager.seekTo(msec);
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
        }
    }

    @Override
    public void setConfiguration(Configuration configuration) {
        try {
            playerManager.setConfiguration(configuration);
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
        }
    }

    @Override
    public void setEnv(Env env) {
        try {
            playerManager.setEnv(env);
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
        }
    }

    @Override
    public void setSource(Media media) {
        // Delegates with an initial position of 0, so both overloads share one remote call and one
        // error path.
        setSource(media, 0);
    }

    @Override
    public void setTimer(Timer timer) {
        try {
            playerManager.setTimer(timer);
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
        }
    }

    @Override
    public void stop() {
        try {
            playerManager.stop();
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
        }
    }

    @Override
    public void switchChannel(Channel channel) {
        try {
            playerManager.switchChannel(channel);
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
        }
    }

    @Override
    public void setSource(Media media, int initPosition) {
        try {
            // The media is wrapped in a MediaWrapper before the remote call, and initPosition is
            // passed through unchanged.
            playerManager.setSource(new MediaWrapper(media), initPosition);
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
        }
    }
}
