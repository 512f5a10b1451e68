/*
 * Bridges a remote player manager's binder callbacks to local listener objects, delivering every
 * event on the main thread. The constructor registers eight stub listeners with the player. Each
 * stub posts its event to a main-looper handler, where it is fanned out to the matching callback
 * set, usually after unwrapping the MediaWrapper into its media. Progress, cache percentage and
 * countdown updates are coalesced so that only the latest value is delivered. Forward and backward
 * availability are cached so that new listeners get the current state at once. release()
 * unregisters the stubs and empties every set.
 */
package com.ximalaya.ting.kid.playerservice.internal.proxy.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.IPlayerManager;
import com.ximalaya.ting.kid.playerservice.internal.MediaWrapper;
import com.ximalaya.ting.kid.playerservice.listener.ConfigurationListener;
import com.ximalaya.ting.kid.playerservice.listener.CountdownListener;
import com.ximalaya.ting.kid.playerservice.listener.EnvListener;
import com.ximalaya.ting.kid.playerservice.listener.FlagListener;
import com.ximalaya.ting.kid.playerservice.listener.ChannelListener;
import com.ximalaya.ting.kid.playerservice.listener.IActionAvailabilityListener;
import com.ximalaya.ting.kid.playerservice.listener.IConfigurationListener;
import com.ximalaya.ting.kid.playerservice.listener.IEnvListener;
import com.ximalaya.ting.kid.playerservice.listener.IMediaCacheListener;
import com.ximalaya.ting.kid.playerservice.listener.IPlayerChannelListener;
import com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener;
import com.ximalaya.ting.kid.playerservice.listener.IProgressListener;
import com.ximalaya.ting.kid.playerservice.listener.ITimerListener;
import com.ximalaya.ting.kid.playerservice.listener.IntListener;
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener;
import com.ximalaya.ting.kid.playerservice.listener.SizeListener;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Env;
import com.ximalaya.ting.kid.playerservice.model.PlayerError;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.playerservice.model.Timer;
import com.ximalaya.ting.kid.playerservice.model.config.Configuration;

import java.util.HashSet;
import java.util.Set;

/**
 * 播放器回调分发中心
 */
class PlayerCallbackDispatcher {

    /**
     * Tag for the debug log written when a remote register or unregister call throws
     * RemoteException.
     */
    private static final String TAG = "i0";

    /**
     * Remote player the stubs are registered with in the constructor and unregistered from in
     * release().
     */
    private IPlayerManager player;
    /**
     * Bound to the main looper, so every listener callback runs on the main thread, whichever
     * binder thread delivered the event.
     */
    private Handler handler;
    /**
     * One set per event family. Being a HashSet, adding the same listener twice has no effect, and
     * add/remove return whether the set actually changed. The sets are iterated only inside
     * runnables posted to the handler.
     */
    private Set<ConfigurationListener> configurationCallbacks = new HashSet<>();
    private Set<PlayerListener> playerStateCallbacks = new HashSet<>();
    private Set<ChannelListener> channelCallbacks = new HashSet<>();
    private Set<FlagListener> actionAvailabilityCallbacks = new HashSet<>();
    private Set<IntListener> mediaCacheCallbacks = new HashSet<>();
    private Set<SizeListener> progressCallbacks = new HashSet<>();
    private Set<CountdownListener> timerCallbacks = new HashSet<>();
    private Set<EnvListener> envCallbacks = new HashSet<>();
    /**
     * Last forward/backward availability seen, written on the main thread. They are replayed to
     * listeners added later and reset to false when a new source is being set.
     */
    private boolean forwardAvailable = false;
    private boolean backwardAvailable = false;

    PlayerCallbackDispatcher(IPlayerManager player) {
        this.player = player;
        // The main looper is used instead of the caller's looper, so the dispatcher can be built
        // on any thread.
        handler = new Handler(Looper.getMainLooper());
        // Safe to call here because Java runs every field initializer, including the stubs
        // declared below, before the constructor body. The stubs are therefore already non-null
        // when registered.
        registerListeners();
    }

    /**
     * Receives configuration changes from the player and re-posts each one unchanged to the
     * configuration callbacks.
     */
    private IConfigurationListener configurationListener = new IConfigurationListener.Stub() {

        @Override
        public void onConfigurationChanged(Configuration configuration) {
            // The lambda captures the configuration, so every change is delivered in arrival order
            // and none is merged.
            handler.post(() -> notifyConfigurationChanged(configuration));
        }

        private void notifyConfigurationChanged(Configuration configuration) {
            for (ConfigurationListener listener : configurationCallbacks) {
                listener.onConfigurationChanged(configuration);
            }
        }

    };

    /**
     * Registers all eight stubs in a fixed order. If one call throws RemoteException, the stubs
     * after it stay unregistered and only a debug log records it.
     */
    private void registerListeners() {
        try {
            player.registerPlayerStateListener(playerStateListener);
            player.registerPlayerChannelListener(channelListener);
            player.registerActionAvailabilityListener(actionAvailabilityListener);
            player.registerConfigurationListener(configurationListener);
            player.registerProgressListener(progressListener);
            player.registerMediaCacheListener(mediaCacheListener);
            player.registerTimerListener(timerListener);
            player.registerEnvListener(envListener);
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
        }
    }

    /**
     * Receives channel lifecycle events and forwards each to the channel callbacks on the main
     * thread, with the media taken out of its wrapper.
     */
    private IPlayerChannelListener channelListener = new IPlayerChannelListener.Stub() {

        @Override
        public void onPreparing(MediaWrapper mediaWrapper, Channel channel) {
            // Each callback posts a separate lambda holding its own arguments, so events arrive in
            // the order the player sent them.
            handler.post(() -> notifyChannelPreparing(mediaWrapper, channel));
        }

        @Override
        public void onChanged(MediaWrapper mediaWrapper, Channel channel, Channel target) {
            handler.post(() -> notifyChannelChanged(mediaWrapper, channel, target));
        }

        @Override
        public void onPrepared(MediaWrapper mediaWrapper, Channel channel) {
            handler.post(() -> notifyChannelPrepared(mediaWrapper, channel));
        }

        @Override
        public void onError(MediaWrapper mediaWrapper, Channel channel, PlayerError playerError) {
            handler.post(() -> notifyChannelError(mediaWrapper, channel, playerError));
        }

        @Override
        public void onCancel(MediaWrapper mediaWrapper, Channel channel) {
            handler.post(() -> notifyChannelCancelled(mediaWrapper, channel));
        }

        // The notify methods run on the main thread and pass mediaWrapper.getMedia() rather than
        // the wrapper, so local listeners only ever see the unwrapped media.
        private void notifyChannelError(MediaWrapper mediaWrapper, Channel channel, PlayerError playerError) {
            for (ChannelListener listener : channelCallbacks) {
                listener.onChannelError(mediaWrapper.getMedia(), channel, playerError);
            }
        }

        private void notifyChannelChanged(MediaWrapper mediaWrapper, Channel channel, Channel target) {
            for (ChannelListener listener : channelCallbacks) {
                listener.onChannelSwitched(mediaWrapper.getMedia(), channel, target);
            }
        }

        private void notifyChannelPrepared(MediaWrapper mediaWrapper, Channel channel) {
            for (ChannelListener listener : channelCallbacks) {
                listener.onChannelPrepared(mediaWrapper.getMedia(), channel);
            }
        }

        private void notifyChannelPreparing(MediaWrapper mediaWrapper, Channel channel) {
            for (ChannelListener listener : channelCallbacks) {
                listener.onChannelReleased(mediaWrapper.getMedia(), channel);
            }
        }

        private void notifyChannelCancelled(MediaWrapper mediaWrapper, Channel channel) {
            for (ChannelListener listener : channelCallbacks) {
                listener.onChannelSelected(mediaWrapper.getMedia(), channel);
            }
        }
    };

    /**
     * Receives the player's state machine events: scheduling, source setting, preparing, resuming,
     * pausing, stopping, loading, completion and errors. Each event is posted individually to the
     * player-state callbacks. Unlike progress, nothing here is coalesced, so a burst of
     * transitions reaches listeners one by one in order.
     */
    private IPlayerStateListener playerStateListener = new IPlayerStateListener.PlayerStateListenerStub() {
        @Override
        public void onScheduling() {
            handler.post(() -> notifyScheduling());
        }

        // Carries no media, so listeners receive no arguments.
        private void notifyScheduling() {
            for (PlayerListener listener : playerStateCallbacks) {
                listener.onScheduling();
            }
        }

        @Override
        public void onScheduled(MediaWrapper mediaWrapper) {
            handler.post(() -> notifyScheduled(mediaWrapper));
        }

        private void notifyScheduled(MediaWrapper mediaWrapper) {
            for (PlayerListener listener : playerStateCallbacks) {
                listener.onScheduled(mediaWrapper.getMedia());
            }
        }

        @Override
        public void onIdle(MediaWrapper mediaWrapper) {
            handler.post(() -> notifyIdle(mediaWrapper));
        }

        private void notifyIdle(MediaWrapper mediaWrapper) {
            for (PlayerListener listener : playerStateCallbacks) {
                listener.onIdle(mediaWrapper.getMedia());
            }
        }

        @Override
        public void onSettingSource(MediaWrapper mediaWrapper) {
            handler.post(() -> notifySettingSource(mediaWrapper));
        }

        // Runs on the main thread, like the availability notifiers, so the reset and later
        // availability updates cannot interleave.
        private void notifySettingSource(MediaWrapper mediaWrapper) {

            // Clears the cached availability without notifying existing listeners. Only listeners
            // added after this point see the false values through the replay in
            // addActionAvailabilityListener.
            forwardAvailable = false;
            backwardAvailable = false;

            // The reset comes before the loop, so a listener that reads availability state while
            // handling onSettingSource already sees the cleared values.
            for (PlayerListener listener : playerStateCallbacks) {
                listener.onSettingSource(mediaWrapper.getMedia());
            }
        }

        @Override
        public void onPreparing(MediaWrapper mediaWrapper) {
            handler.post(() -> notifyPreparing(mediaWrapper));
        }

        private void notifyPreparing(MediaWrapper mediaWrapper) {

            for (PlayerListener listener : playerStateCallbacks) {
                listener.onPreparing(mediaWrapper.getMedia());
            }
        }

        @Override
        public void onSourceSet(MediaWrapper mediaWrapper) {
            handler.post(() -> notifySourceSet(mediaWrapper));
        }

        private void notifySourceSet(MediaWrapper mediaWrapper) {
            for (PlayerListener listener : playerStateCallbacks) {
                listener.onSourceSet(mediaWrapper.getMedia());
            }
        }

        @Override
        public void onPrepared(MediaWrapper mediaWrapper) {
            handler.post(() -> notifyPrepared(mediaWrapper));
        }

        private void notifyPrepared(MediaWrapper mediaWrapper) {
            for (PlayerListener listener : playerStateCallbacks) {
                listener.onPrepared(mediaWrapper.getMedia());
            }
        }

        @Override
        public void onResuming(MediaWrapper mediaWrapper) {
            handler.post(() -> notifyResuming(mediaWrapper));
        }

        private void notifyResuming(MediaWrapper mediaWrapper) {
            for (PlayerListener listener : playerStateCallbacks) {
                listener.onResuming(mediaWrapper.getMedia());
            }
        }

        @Override
        public void onResumed(MediaWrapper mediaWrapper) {
            handler.post(() -> notifyResumed(mediaWrapper));
        }

        private void notifyResumed(MediaWrapper mediaWrapper) {
            for (PlayerListener listener : playerStateCallbacks) {
                listener.onResumed(mediaWrapper.getMedia());
            }
        }

        @Override
        public void onPausing(MediaWrapper mediaWrapper, Barrier barrier) {
            // Forwards the barrier object as received, alongside the unwrapped media.
            handler.post(() -> notifyPausing(mediaWrapper, barrier));
        }

        private void notifyPausing(MediaWrapper mediaWrapper, Barrier barrier) {
            for (PlayerListener listener : playerStateCallbacks) {
                listener.onPausing(mediaWrapper.getMedia(), barrier);
            }
        }

        @Override
        public void onPaused(MediaWrapper mediaWrapper, Barrier barrier) {
            handler.post(() -> notifyPaused(mediaWrapper, barrier));
        }

        private void notifyPaused(MediaWrapper mediaWrapper, Barrier barrier) {
            for (PlayerListener listener : playerStateCallbacks) {
                listener.onPaused(mediaWrapper.getMedia(), barrier);
            }
        }

        @Override
        public void onStopping(MediaWrapper mediaWrapper) {
            handler.post(() -> notifyStopping(mediaWrapper));
        }

        private void notifyStopping(MediaWrapper mediaWrapper) {
            for (PlayerListener listener : playerStateCallbacks) {
                listener.onStopping(mediaWrapper.getMedia());
            }
        }

        @Override
        public void onStopped(MediaWrapper mediaWrapper) {
            handler.post(() -> notifyStopped(mediaWrapper));
        }

        private void notifyStopped(MediaWrapper mediaWrapper) {
            for (PlayerListener listener : playerStateCallbacks) {
                listener.onStopped(mediaWrapper.getMedia());
            }
        }

        @Override
        public void onLoadingDataSources(MediaWrapper mediaWrapper) {
            handler.post(() -> notifyLoadingDataSources(mediaWrapper));
        }

        private void notifyLoadingDataSources(MediaWrapper mediaWrapper) {

            for (PlayerListener listener : playerStateCallbacks) {
                listener.onLoadingDataSources(mediaWrapper.getMedia());
            }
        }

        @Override
        public void onLoadingChannel(MediaWrapper mediaWrapper, Channel channel) {
            handler.post(() -> notifyLoadingChannel(mediaWrapper, channel));
        }

        private void notifyLoadingChannel(MediaWrapper mediaWrapper, Channel channel) {

            for (PlayerListener listener : playerStateCallbacks) {
                listener.onLoadingChannel(mediaWrapper.getMedia(), channel);
            }
        }

        @Override
        public void onAllComplete() {
            handler.post(() -> notifyAllComplete());
        }

        private void notifyAllComplete() {
            for (PlayerListener listener : playerStateCallbacks) {
                listener.onAllComplete();
            }
        }

        @Override
        public void onError(MediaWrapper mediaWrapper, PlayerError playerError) {
            handler.post(() -> notifyError(mediaWrapper, playerError));
        }

        private void notifyError(MediaWrapper mediaWrapper, PlayerError playerError) {
            for (PlayerListener listener : playerStateCallbacks) {
                listener.onError(mediaWrapper.getMedia(), playerError);
            }
        }

        @Override
        public void onChannelLoaded(MediaWrapper mediaWrapper, Channel channel) {
            handler.post(() -> notifyChannelLoaded(mediaWrapper, channel));
        }

        @Override
        public void onComplete(MediaWrapper mediaWrapper) {
            handler.post(() -> notifyComplete(mediaWrapper));
        }

        @Override
        public void onDataSourcesLoaded(MediaWrapper mediaWrapper, DataSources dataSources) {
            handler.post(() -> notifyDataSourcesLoaded(mediaWrapper, dataSources));
        }

        // Patch playback is delivered through the same onPlayingMedia callback used for ordinary
        // media.
        @Override
        public void onPlayingPatch(MediaWrapper mediaWrapper) {
            handler.post(() -> notifyPlayingPatch(mediaWrapper));
        }

        private void notifyPlayingPatch(MediaWrapper mediaWrapper) {
            for (PlayerListener listener : playerStateCallbacks) {
                listener.onPlayingMedia(mediaWrapper.getMedia());
            }
        }

        @Override
        public void onPlayingMedia(MediaWrapper mediaWrapper) {
            handler.post(() -> notifyPlayingMedia(mediaWrapper));
        }

        @Override
        public void onVideoSizeResolved(MediaWrapper mediaWrapper, int width, int height) {
            handler.post(() -> notifyVideoSizeResolved(mediaWrapper, width, height));
        }

        // Carries only the new state and no media, so no unwrapping happens here.
        @Override
        public void onPlayerStateChanged(PlayerState playerState) {
            handler.post(() -> notifyPlayerStateChanged(playerState));
        }

        private void notifyPlayerStateChanged(PlayerState playerState) {
            for (PlayerListener listener : playerStateCallbacks) {
                listener.onPlayerStateChanged(playerState);
            }
        }

        // Width and height are passed through exactly as the player reported them.
        private void notifyVideoSizeResolved(MediaWrapper mediaWrapper, int width, int height) {
            for (PlayerListener listener : playerStateCallbacks) {
                listener.onVideoSizeResolved(mediaWrapper.getMedia(), width, height);
            }
        }

        private void notifyPlayingMedia(MediaWrapper mediaWrapper) {
            for (PlayerListener listener : playerStateCallbacks) {
                listener.onPlayingMedia(mediaWrapper.getMedia());
            }
        }

        private void notifyDataSourcesLoaded(MediaWrapper mediaWrapper, DataSources dataSources) {
            for (PlayerListener listener : playerStateCallbacks) {
                listener.onDataSourcesLoaded(mediaWrapper.getMedia(), dataSources);
            }
        }

        private void notifyComplete(MediaWrapper mediaWrapper) {
            for (PlayerListener listener : playerStateCallbacks) {
                listener.onComplete(mediaWrapper.getMedia());
            }
        }

        private void notifyChannelLoaded(MediaWrapper mediaWrapper, Channel channel) {
            for (PlayerListener listener : playerStateCallbacks) {
                listener.onChannelLoaded(mediaWrapper.getMedia(), channel);
            }
        }
    };

    /**
     * Receives forward/backward availability changes and updates the cached flags. The flags are
     * written inside the posted runnable, not on the binder thread, so the cache and the listener
     * notifications stay in the same order.
     */
    private IActionAvailabilityListener actionAvailabilityListener = new IActionAvailabilityListener.Stub() {
        @Override
        public void onForwardAvailabilityChanged(boolean available) {
            handler.post(() -> notifyForwardAvailability(available));
        }

        @Override
        public void onBackwardAvailabilityChanged(boolean available) {
            handler.post(() -> notifyBackwardAvailability(available));
        }

        // Forward availability is delivered to FlagListener through onMutedChanged, and backward
        // availability through onEnabledChanged.
        private void notifyForwardAvailability(boolean available) {
            // The cache is updated before the loop, so a listener added during or after this event
            // is replayed the new value.
            forwardAvailable = available;
            for (FlagListener listener : actionAvailabilityCallbacks) {
                listener.onMutedChanged(available);
            }
        }

        private void notifyBackwardAvailability(boolean available) {
            backwardAvailable = available;
            for (FlagListener listener : actionAvailabilityCallbacks) {
                listener.onEnabledChanged(available);
            }
        }
    };

    /**
     * Latest cache percentage. It is written on the binder thread and read by the runnable only
     * when it actually runs, not when it was posted.
     */
    private int mediaCachePercent;
    /**
     * A single shared runnable, so removing it and posting it again keeps at most one pending
     * cache notification.
     */
    private Runnable notifyMediaCacheRunnable = new Runnable() {
        @Override
        public void run() {
            for (IntListener listener : mediaCacheCallbacks) {
                listener.onValueChanged(mediaCachePercent);
            }
        }
    };

    private IMediaCacheListener mediaCacheListener = new IMediaCacheListener.Stub() {
        @Override
        public void onPercent(int percent) {
            mediaCachePercent = percent;
            // Drops any notification still waiting. For example, onPercent(30) and then
            // onPercent(45) before the main thread runs yield one delivery of 45 instead of two.
            handler.removeCallbacks(notifyMediaCacheRunnable);
            handler.post(notifyMediaCacheRunnable);
        }
    };

    /**
     * Latest position/duration pair, guarded by the progressRunnable monitor so both values always
     * come from the same onProgress call.
     */
    private int progressPosition;
    private int progressDuration;
    /**
     * Final, so it can act as the lock object shared by the binder-side writer and this reader.
     */
    private final Runnable progressRunnable = new Runnable() {
        // Copies of the shared pair, taken under the lock, so the listener loop can run without
        // holding it.
        int position;
        int duration;

        @Override
        public void run() {
            // Takes both values in one locked step. Without it, a run could pair a new position of
            // 2000 with an old duration from an earlier track.
            synchronized (progressRunnable) {
                position = progressPosition;
                duration = progressDuration;
            }

            // Runs outside the lock, so a slow listener never blocks the binder thread writing the
            // next progress update.
            for (SizeListener listener : progressCallbacks) {
                listener.onSizeChanged(position, duration);
            }
        }
    };

    private IProgressListener progressListener = new IProgressListener.Stub() {
        @Override
        public void onProgress(int position, int duration) {
            // Writes the pair under the same monitor the runnable reads with.
            synchronized (progressRunnable) {
                progressPosition = position;
                progressDuration = duration;
            }

            // Coalesces bursts. Several onProgress calls before the main thread runs produce a
            // single onSizeChanged carrying the last position and duration.
            handler.removeCallbacks(progressRunnable);
            handler.post(progressRunnable);
        }
    };

    /**
     * Reads the countdown field when it runs, so it always delivers the newest value even after
     * several updates.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            for (CountdownListener listener : timerCallbacks) {
                listener.onCountdown(countdown);
            }
        }
    };

    /**
     * Latest remaining countdown value, overwritten by each onCountdownChanged.
     */
    private long countdown;
    private ITimerListener timerListener = new ITimerListener.Stub() {
        @Override
        public void onTimerChanged(Timer timer) {
            // Timer changes are posted one by one and never merged, unlike countdown ticks.
            handler.post(() -> notifyTimerChanged(timer));
        }

        @Override
        public void onCountdownChanged(long countdown) {
            // The qualified this is needed because the parameter has the same name as the field.
            PlayerCallbackDispatcher.this.countdown = countdown;
            // Same coalescing as progress: only the newest countdown value waiting in the queue
            // gets delivered.
            handler.removeCallbacks(countdownRunnable);
            handler.post(countdownRunnable);
        }

        private void notifyTimerChanged(Timer timer) {
            for (CountdownListener listener : timerCallbacks) {
                listener.onTimerUpdated(timer);
            }
        }
    };

    /**
     * Forwards each environment change with its channel name to the env callbacks on the main
     * thread.
     */
    private IEnvListener envListener = new IEnvListener.Stub() {
        @Override
        public void onEnvChanged(String channelName, Env env) {
            handler.post(() -> notifyEnvChanged(channelName, env));
        }

        private void notifyEnvChanged(String channelName, Env env) {
            for (EnvListener listener : envCallbacks) {
                listener.onEnvChanged(channelName, env);
            }
        }
    };

    /**
     * Returns false, and changes nothing, if the listener is already registered.
     */
    public boolean addChannelListener(ChannelListener listener) {
        return channelCallbacks.add(listener);
    }

    public boolean addPlayerStateListener(PlayerListener playerStateListener) {
        return playerStateCallbacks.add(playerStateListener);
    }

    public boolean addProgressListener(SizeListener sizeListener) {
        return progressCallbacks.add(sizeListener);
    }

    public boolean addTimerListener(CountdownListener listener) {
        return timerCallbacks.add(listener);
    }

    /**
     * Detaches from the player and then empties every local set. If one unregister call throws,
     * the remaining unregister calls are skipped, but the sets are still cleared.
     */
    public void release() {
        try {
            player.unregisterPlayerStateListener(playerStateListener);
            player.unregisterPlayerChannelListener(channelListener);
            player.unregisterActionAvailabilityListener(actionAvailabilityListener);
            player.unregisterConfigurationListener(configurationListener);
            player.unregisterProgressListener(progressListener);
            player.unregisterMediaCacheListener(mediaCacheListener);
            player.unregisterTimerListener(timerListener);
            player.unregisterEnvListener(envListener);
        } catch (RemoteException e) {
            Logger2.d(TAG, e);
        }
        // Runnables already queued on the handler are not removed. If they run after this point,
        // they iterate empty sets and reach no listener.
        configurationCallbacks.clear();
        playerStateCallbacks.clear();
        channelCallbacks.clear();
        actionAvailabilityCallbacks.clear();
        mediaCacheCallbacks.clear();
        progressCallbacks.clear();
        timerCallbacks.clear();
        envCallbacks.clear();
    }

    /**
     * Returns whether the listener was present. After removal it gets no further availability
     * events.
     */
    public boolean removeActionAvailabilityListener(FlagListener listener) {
        return actionAvailabilityCallbacks.remove(listener);
    }

    public boolean removeConfigurationListener(ConfigurationListener configurationListener) {
        return configurationCallbacks.remove(configurationListener);
    }

    public boolean removeEnvListener(EnvListener envListener) {
        return envCallbacks.remove(envListener);
    }

    public boolean removeMediaCacheListener(IntListener listener) {
        return mediaCacheCallbacks.remove(listener);
    }

    public boolean removeChannelListener(ChannelListener channelListener) {
        return channelCallbacks.remove(channelListener);
    }

    public boolean removePlayerStateListener(PlayerListener playerStateListener) {
        return playerStateCallbacks.remove(playerStateListener);
    }

    public boolean removeProgressListener(SizeListener progressListener) {
        return progressCallbacks.remove(progressListener);
    }

    public boolean removeTimerListener(CountdownListener timerListener) {
        return timerCallbacks.remove(timerListener);
    }

    /**
     * Replays the cached state straight away, on the caller's thread, before the listener joins
     * the set. For example, after forward became true and backward became false, a new listener
     * first receives onMutedChanged(true) and then onEnabledChanged(false).
     */
    public boolean addActionAvailabilityListener(FlagListener listener) {
        listener.onMutedChanged(forwardAvailable);
        listener.onEnabledChanged(backwardAvailable);
        // A listener that is already registered still gets the replay calls above, even though
        // this returns false.
        return actionAvailabilityCallbacks.add(listener);
    }

    public boolean addConfigurationListener(ConfigurationListener configurationListener) {
        return configurationCallbacks.add(configurationListener);
    }

    public boolean addEnvListener(EnvListener envListener) {
        return envCallbacks.add(envListener);
    }

    /**
     * Nothing is replayed here, so the first value arrives with the next onPercent from the
     * player.
     */
    public boolean addMediaCacheListener(IntListener listener) {
        return mediaCacheCallbacks.add(listener);
    }
}
