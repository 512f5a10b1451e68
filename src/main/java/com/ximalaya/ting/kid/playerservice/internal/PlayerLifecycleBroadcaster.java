/*
 * Fans each player lifecycle event out to two audiences: callbacks from other processes, held in
 * one RemoteCallbackList per callback interface, and in-process listeners, held in HashSets. Each
 * notify or broadcast method walks the matching remote list between beginBroadcast and
 * finishBroadcast, logging any RemoteException and moving on to the next callback. Only after that
 * does it call the matching local set, if that event has one. Player-state events send the event
 * itself and then the PlayerManager's current state, read at the moment of each call. Every public
 * method is synchronized on this object, so registration, removal, clearing and broadcasting never
 * interleave across threads.
 */
package com.ximalaya.ting.kid.playerservice.internal;

import android.os.IInterface;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.ximalaya.ting.kid.baseutils.Checks;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.internal.player.PlayerLifecycleDispatcher;
import com.ximalaya.ting.kid.playerservice.internal.player.PlayerManager;
import com.ximalaya.ting.kid.playerservice.listener.ChannelListener;
import com.ximalaya.ting.kid.playerservice.listener.EnvListener;
import com.ximalaya.ting.kid.playerservice.listener.IActionAvailabilityListener;
import com.ximalaya.ting.kid.playerservice.listener.IConfigurationListener;
import com.ximalaya.ting.kid.playerservice.listener.IEnvListener;
import com.ximalaya.ting.kid.playerservice.listener.IMediaCacheListener;
import com.ximalaya.ting.kid.playerservice.listener.IPlayerChannelListener;
import com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener;
import com.ximalaya.ting.kid.playerservice.listener.IProgressListener;
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener;
import com.ximalaya.ting.kid.playerservice.listener.SizeListener;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Env;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerError;
import com.ximalaya.ting.kid.playerservice.model.config.Configuration;

import java.util.HashSet;
import java.util.Set;

public class PlayerLifecycleBroadcaster implements PlayerLifecycleDispatcher {

    /**
     * Single log tag used by every Logger2 call in the class, for debug lines and for caught
     * RemoteExceptions alike.
     */
    private static final String TAG = "d";

    /**
     * Remote callbacks. RemoteCallbackList keys each entry by the callback's binder, so
     * registering the same binder twice still leaves one entry. It also drops an entry by itself
     * when the process hosting that binder dies, so no unregister call is needed in that case.
     */
    private RemoteCallbackList<IConfigurationListener> configurationListeners;
    private RemoteCallbackList<IPlayerStateListener> playerStateListeners;
    private RemoteCallbackList<IPlayerChannelListener> channelListeners;
    private RemoteCallbackList<IMediaCacheListener> mediaCacheListeners;
    /**
     * Shared by both the forward and the backward availability broadcasts. Those two never run at
     * once because both methods hold this object's lock.
     */
    private RemoteCallbackList<IActionAvailabilityListener> actionAvailabilityListeners;
    /**
     * Receives every playing-progress tick. The in-process counterpart is progressUpdateListeners.
     */
    private RemoteCallbackList<IProgressListener> progressListeners;
    private RemoteCallbackList<IEnvListener> envListeners;

    /**
     * In-process listeners. HashSet membership follows the listener's equals and hashCode, so
     * adding an equal listener again returns false and keeps a single entry. Unlike the remote
     * lists, nothing removes these automatically; they stay until removed or cleared.
     */
    private Set<PlayerListener> playerEventListeners;
    private Set<ChannelListener> channelPreparationListeners;
    private Set<EnvListener> envChangeListeners;
    /**
     * Despite the SizeListener type, these receive playing progress and duration through
     * onSizeChanged in notifyPlayingProgress, and nothing else.
     */
    private Set<SizeListener> progressUpdateListeners;

    /**
     * Read only through getPlayerState, once per listener in every state event. No method here
     * changes the player.
     */
    private PlayerManager player;

    /**
     * Creates every collection empty. The class never reassigns them, so the lists and sets live
     * as long as this object. The player is stored as given, without a null check, and is first
     * used at the first state event.
     */
    public PlayerLifecycleBroadcaster(PlayerManager player) {
        this.configurationListeners = new RemoteCallbackList<>();
        this.playerStateListeners = new RemoteCallbackList<>();
        this.channelListeners = new RemoteCallbackList<>();
        this.mediaCacheListeners = new RemoteCallbackList<>();
        this.actionAvailabilityListeners = new RemoteCallbackList<>();
        this.progressListeners = new RemoteCallbackList<>();
        this.envListeners = new RemoteCallbackList<>();
        this.playerEventListeners = new HashSet<>();
        this.channelPreparationListeners = new HashSet<>();
        this.envChangeListeners = new HashSet<>();
        this.progressUpdateListeners = new HashSet<>();
        this.player = player;
    }

    // Unregisters callbacks one by one until the list is empty.
    private void unregisterAll(RemoteCallbackList list) {
        // A snapshot is taken first, because getBroadcastItem is valid only between beginBroadcast
        // and finishBroadcast.
        try {
            // The count is fixed when the broadcast begins. For example, with three registered
            // binders, n is 3 and the array gets exactly three slots.
            int n = list.beginBroadcast();
            IInterface[] items = new IInterface[n];
            for (int i = 0; i < n; i++) {
                items[i] = list.getBroadcastItem(i);
            }
            // The broadcast is closed before any unregister call. This keeps the begin and finish
            // pairing balanced, so later broadcasts on this list can still begin.
            list.finishBroadcast();
            // Each unregister removes one binder from the live list. Once all n are done, the list
            // is empty, unless a new registration arrived between the two phases. That cannot
            // happen here, since the only caller holds this object's lock and every register
            // method needs it too.
            for (IInterface item : items) {
                list.unregister(item);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when this binder was registered. Unregistering an unknown or already
     * removed callback returns false and changes nothing.
     */
    public synchronized boolean unregisterPlayerStateListener(IPlayerStateListener callback) {
        Checks.checkNotNull(callback);
        return playerStateListeners.unregister(callback);
    }

    public synchronized boolean unregisterProgressListener(IProgressListener callback) {
        Checks.checkNotNull(callback);
        return progressListeners.unregister(callback);
    }

    /**
     * Returns false when an equal listener is already present. The set then keeps the original
     * entry, so the listener is still called once per event.
     */
    public synchronized boolean addEnvChangeListener(EnvListener listener) {
        Checks.checkNotNull(listener);
        return envChangeListeners.add(listener);
    }

    /**
     * Local channel listeners are called after the remote channel callbacks in each channel event.
     * See the notify methods for which callback each event uses.
     */
    public synchronized boolean addChannelPreparationListener(ChannelListener listener) {
        Checks.checkNotNull(listener);
        return channelPreparationListeners.add(listener);
    }

    /**
     * Local listeners added here get every player-state event, each followed by
     * onPlayerStateChanged, plus onVideoSizeResolved, which has no state follow-up.
     */
    public synchronized boolean addPlayerEventListener(PlayerListener listener) {
        Checks.checkNotNull(listener);
        return playerEventListeners.add(listener);
    }

    /**
     * Local progress listeners are called only from notifyPlayingProgress, after the remote
     * progress callbacks.
     */
    public synchronized boolean addProgressUpdateListener(SizeListener listener) {
        Checks.checkNotNull(listener);
        return progressUpdateListeners.add(listener);
    }

    /**
     * Empties the four local sets first, then each of the seven remote lists in turn. The object
     * stays usable afterwards: any later register or add call starts collecting listeners again.
     * Because the method is synchronized, no broadcast can be midway through a list while it runs.
     */
    public synchronized void clearAllListeners() {
        playerEventListeners.clear();
        channelPreparationListeners.clear();
        envChangeListeners.clear();
        progressUpdateListeners.clear();

        // Each remote list goes through its own snapshot-and-unregister pass. A failure in one
        // pass does not stop the passes that follow.
        unregisterAll(configurationListeners);
        unregisterAll(playerStateListeners);
        unregisterAll(channelListeners);
        unregisterAll(mediaCacheListeners);
        unregisterAll(actionAvailabilityListeners);
        unregisterAll(progressListeners);
        unregisterAll(envListeners);
    }

    /**
     * Goes to remote configuration callbacks only; there is no in-process configuration listener
     * set. The configuration object is handed to each callback unchanged.
     */
    public synchronized void broadcastConfigurationChanged(Configuration configuration) {
        Logger2.debug(TAG, "on configuration changed: " + configuration);
        // beginBroadcast returns the number of callbacks and fixes that snapshot for the loop. A
        // callback that registers or unregisters during the loop does not change N. A second
        // beginBroadcast on the same list before finishBroadcast would throw
        // IllegalStateException.
        int N = configurationListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                configurationListeners.getBroadcastItem(i).onConfigurationChanged(configuration);
            } catch (RemoteException e) {
                // A failure in one callback is logged and the loop continues, so one dead or
                // failing client does not stop delivery to the rest.
                Logger2.error(TAG, e);
            }
        }
        // Must run after every beginBroadcast. Without it, the next broadcast on this list would
        // fail with IllegalStateException.
        configurationListeners.finishBroadcast();
    }

    /**
     * Delivers the env string and the Env object unchanged to remote callbacks first, then to
     * local listeners.
     */
    public synchronized void broadcastEnvChanged(String env, Env environment) {
        Logger2.debug(TAG, "on env changed: " + env);
        int N = envListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                envListeners.getBroadcastItem(i).onEnvChanged(env, environment);
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        envListeners.finishBroadcast();

        // Local listeners run after finishBroadcast. A local listener that triggers another
        // broadcast on this thread therefore re-enters the reentrant lock with no remote broadcast
        // open. A local listener must not add or remove env listeners from inside this callback,
        // or the for-each over the HashSet throws ConcurrentModificationException. Local
        // exceptions are not caught: one that throws ends the loop and skips the listeners after
        // it.
        for (EnvListener listener : envChangeListeners) {
            listener.onEnvChanged(env, environment);
        }
    }

    /**
     * Remote-only event. It reports whether moving forward is possible, passing the flag unchanged
     * to each action-availability callback.
     */
    public synchronized void broadcastForwardAvailabilityChanged(boolean forwardAvailable) {
        Logger2.debug(TAG, "on play next availability changed: " + forwardAvailable);
        int N = actionAvailabilityListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                actionAvailabilityListeners.getBroadcastItem(i).onForwardAvailabilityChanged(forwardAvailable);
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        actionAvailabilityListeners.finishBroadcast();
    }

    /**
     * Same list and pattern as the forward case, but calls onBackwardAvailabilityChanged. The two
     * directions are always sent as separate broadcasts.
     */
    public synchronized void broadcastBackwardAvailabilityChanged(boolean backwardAvailable) {
        Logger2.debug(TAG, "on play prev availability changed: " + backwardAvailable);
        int N = actionAvailabilityListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                actionAvailabilityListeners.getBroadcastItem(i).onBackwardAvailabilityChanged(backwardAvailable);
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        actionAvailabilityListeners.finishBroadcast();
    }

    /**
     * Returns the RemoteCallbackList result. That is false only if the list has been killed, and
     * no method here kills it. Registering the same binder again replaces its entry rather than
     * adding a second one.
     */
    public synchronized boolean registerActionAvailabilityListener(IActionAvailabilityListener callback) {
        Checks.checkNotNull(callback);
        return actionAvailabilityListeners.register(callback);
    }

    /**
     * Registered callbacks are reached only through broadcastConfigurationChanged.
     */
    public synchronized boolean registerConfigurationListener(IConfigurationListener callback) {
        Checks.checkNotNull(callback);
        return configurationListeners.register(callback);
    }

    /**
     * Registered callbacks receive every broadcastEnvChanged, ahead of the local env listeners.
     */
    public synchronized boolean registerEnvListener(IEnvListener callback) {
        Checks.checkNotNull(callback);
        return envListeners.register(callback);
    }

    /**
     * Registered callbacks receive buffering percentages from notifyBufferingProgress and nothing
     * else.
     */
    public synchronized boolean registerMediaCacheListener(IMediaCacheListener callback) {
        Checks.checkNotNull(callback);
        return mediaCacheListeners.register(callback);
    }

    @Override
    public synchronized void notifyAllComplete() {
        Logger2.debug(TAG, "player all complete.");
        int N = playerStateListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                playerStateListeners.getBroadcastItem(i).onAllComplete();
                // getBroadcastItem with the same index returns the same callback again. If
                // onAllComplete throws RemoteException for a callback, the catch skips that
                // callback's state update, and the loop moves on to the next index.
                playerStateListeners.getBroadcastItem(i).onPlayerStateChanged(player.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        playerStateListeners.finishBroadcast();

        for (PlayerListener listener : playerEventListeners) {
            listener.onAllComplete();
            // getPlayerState is called afresh for each listener, not once for the whole event.
            // Each listener sees the state at its own moment of delivery.
            listener.onPlayerStateChanged(player.getPlayerState());
        }
    }

    @Override
    public synchronized void notifyBufferingProgress(int percent) {
        int N = mediaCacheListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                mediaCacheListeners.getBroadcastItem(i).onPercent(percent);
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        mediaCacheListeners.finishBroadcast();
    }

    @Override
    public synchronized void notifyChannelChanged(Media media, Channel oldChannel,
                                                  Channel newChannel) {
        Logger2.debug(TAG, "notifyChannelChanged: " + media);
        int N = channelListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                // A fresh MediaWrapper is built from the media for every remote callback. Local
                // listeners, in contrast, receive the Media object itself.
                channelListeners.getBroadcastItem(i).onChanged(new MediaWrapper(media), oldChannel, newChannel);
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        channelListeners.finishBroadcast();

        for (ChannelListener listener : channelPreparationListeners) {
            // Local listeners learn of the change through onChannelSwitched, with the same three
            // arguments as the remote onChanged.
            listener.onChannelSwitched(media, oldChannel, newChannel);
        }
    }

    @Override
    public synchronized void notifyChannelLoaded(Media media, Channel channel) {
        Logger2.debug(TAG, "player channel loaded: " + media);
        int N = playerStateListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                playerStateListeners.getBroadcastItem(i).onChannelLoaded(new MediaWrapper(media), channel);
                playerStateListeners.getBroadcastItem(i).onPlayerStateChanged(player.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        playerStateListeners.finishBroadcast();

        for (PlayerListener listener : playerEventListeners) {
            listener.onChannelLoaded(media, channel);
            listener.onPlayerStateChanged(player.getPlayerState());
        }
    }

    @Override
    public synchronized void notifyChannelPrepared(Media media, Channel channel) {
        Logger2.debug(TAG, "notifyChannelPrepared: " + media);
        int N = channelListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                channelListeners.getBroadcastItem(i).onPrepared(new MediaWrapper(media), channel);
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        channelListeners.finishBroadcast();

        for (ChannelListener listener : channelPreparationListeners) {
            listener.onChannelPrepared(media, channel);
        }
    }

    @Override
    public synchronized void notifyComplete(Media playing) {
        Logger2.debug(TAG, "player complete: " + playing);
        int N = playerStateListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                playerStateListeners.getBroadcastItem(i).onComplete(new MediaWrapper(playing));
                playerStateListeners.getBroadcastItem(i).onPlayerStateChanged(player.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        playerStateListeners.finishBroadcast();

        for (PlayerListener listener : playerEventListeners) {
            listener.onComplete(playing);
            listener.onPlayerStateChanged(player.getPlayerState());
        }
    }

    @Override
    public synchronized void notifyDataSourcesLoaded(Media playing, DataSources dataSources) {
        Logger2.debug(TAG, "player data source loaded: " + playing);
        int N = playerStateListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                playerStateListeners.getBroadcastItem(i).onDataSourcesLoaded(new MediaWrapper(playing), dataSources);
                playerStateListeners.getBroadcastItem(i).onPlayerStateChanged(player.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        playerStateListeners.finishBroadcast();

        for (PlayerListener listener : playerEventListeners) {
            listener.onDataSourcesLoaded(playing, dataSources);
            listener.onPlayerStateChanged(player.getPlayerState());
        }
    }

    @Override
    public synchronized void notifyError(Media playing, PlayerError error) {
        Logger2.debug(TAG, "player error: " + error);
        int N = playerStateListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                playerStateListeners.getBroadcastItem(i).onError(new MediaWrapper(playing), error);
                playerStateListeners.getBroadcastItem(i).onPlayerStateChanged(player.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        playerStateListeners.finishBroadcast();

        for (PlayerListener listener : playerEventListeners) {
            listener.onError(playing, error);
            listener.onPlayerStateChanged(player.getPlayerState());
        }
    }

    @Override
    public synchronized void notifyIdle(Media playing) {
        Logger2.debug(TAG, "player idle: " + playing);
        int N = playerStateListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                playerStateListeners.getBroadcastItem(i).onIdle(new MediaWrapper(playing));
                playerStateListeners.getBroadcastItem(i).onPlayerStateChanged(player.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        playerStateListeners.finishBroadcast();

        for (PlayerListener listener : playerEventListeners) {
            listener.onIdle(playing);
            listener.onPlayerStateChanged(player.getPlayerState());
        }
    }

    @Override
    public synchronized void notifyLoadingChannel(Media playing, Channel channel) {
        Logger2.debug(TAG, "player loading channel: " + playing);
        int N = playerStateListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                playerStateListeners.getBroadcastItem(i).onLoadingChannel(new MediaWrapper(playing), channel);
                playerStateListeners.getBroadcastItem(i).onPlayerStateChanged(player.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        playerStateListeners.finishBroadcast();

        for (PlayerListener listener : playerEventListeners) {
            listener.onLoadingChannel(playing, channel);
            listener.onPlayerStateChanged(player.getPlayerState());
        }
    }

    @Override
    public synchronized void notifyLoadingDataSources(Media playing) {
        Logger2.debug(TAG, "player loading data source: " + playing);
        int N = playerStateListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                playerStateListeners.getBroadcastItem(i).onLoadingDataSources(new MediaWrapper(playing));
                playerStateListeners.getBroadcastItem(i).onPlayerStateChanged(player.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        playerStateListeners.finishBroadcast();

        for (PlayerListener listener : playerEventListeners) {
            listener.onLoadingDataSources(playing);
            listener.onPlayerStateChanged(player.getPlayerState());
        }
    }

    @Override
    public synchronized void notifyPaused(Media playing, Barrier barrier) {
        Logger2.debug(TAG, "player paused: " + playing);
        int N = playerStateListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                playerStateListeners.getBroadcastItem(i).onPaused(new MediaWrapper(playing), barrier);
                playerStateListeners.getBroadcastItem(i).onPlayerStateChanged(player.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        playerStateListeners.finishBroadcast();

        for (PlayerListener listener : playerEventListeners) {
            listener.onPaused(playing, barrier);
            listener.onPlayerStateChanged(player.getPlayerState());
        }
    }

    @Override
    public synchronized void notifyPausing(Media playing, Barrier barrier) {
        Logger2.debug(TAG, "player pausing: " + playing);
        int N = playerStateListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                playerStateListeners.getBroadcastItem(i).onPausing(new MediaWrapper(playing), barrier);
                playerStateListeners.getBroadcastItem(i).onPlayerStateChanged(player.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        playerStateListeners.finishBroadcast();

        for (PlayerListener listener : playerEventListeners) {
            listener.onPausing(playing, barrier);
            listener.onPlayerStateChanged(player.getPlayerState());
        }
    }

    @Override
    public synchronized void notifyPlayingMedia(Media playing) {
        Logger2.debug(TAG, "player playing media: " + playing);
        int N = playerStateListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                playerStateListeners.getBroadcastItem(i).onPlayingMedia(new MediaWrapper(playing));
                playerStateListeners.getBroadcastItem(i).onPlayerStateChanged(player.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        playerStateListeners.finishBroadcast();

        for (PlayerListener listener : playerEventListeners) {
            listener.onPlayingMedia(playing);
            listener.onPlayerStateChanged(player.getPlayerState());
        }
    }

    @Override
    public synchronized void notifyPlayingPatch(Media playing) {
        Logger2.debug(TAG, "player playing patch: " + playing);
        int N = playerStateListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                playerStateListeners.getBroadcastItem(i).onPlayingPatch(new MediaWrapper(playing));
                playerStateListeners.getBroadcastItem(i).onPlayerStateChanged(player.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        playerStateListeners.finishBroadcast();

        for (PlayerListener listener : playerEventListeners) {
            listener.onPlayingPatch(playing);
            listener.onPlayerStateChanged(player.getPlayerState());
        }
    }

    @Override
    public synchronized void notifyPlayingProgress(int progress, int duration) {
        int N = progressListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                progressListeners.getBroadcastItem(i).onProgress(progress, duration);
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        progressListeners.finishBroadcast();

        for (SizeListener listener : progressUpdateListeners) {
            listener.onSizeChanged(progress, duration);
        }
    }

    @Override
    public synchronized void notifyPrepared(Media playing) {
        Logger2.debug(TAG, "player playing prepared: " + playing);
        int N = playerStateListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                playerStateListeners.getBroadcastItem(i).onPrepared(new MediaWrapper(playing));
                playerStateListeners.getBroadcastItem(i).onPlayerStateChanged(player.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        playerStateListeners.finishBroadcast();

        for (PlayerListener listener : playerEventListeners) {
            listener.onPrepared(playing);
            listener.onPlayerStateChanged(player.getPlayerState());
        }
    }

    @Override
    public synchronized void notifyPreparing(Media playing) {
        Logger2.debug(TAG, "player prepare playing: " + playing);
        int N = playerStateListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                playerStateListeners.getBroadcastItem(i).onPreparing(new MediaWrapper(playing));
                playerStateListeners.getBroadcastItem(i).onPlayerStateChanged(player.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        playerStateListeners.finishBroadcast();

        for (PlayerListener listener : playerEventListeners) {
            listener.onPreparing(playing);
            listener.onPlayerStateChanged(player.getPlayerState());
        }
    }

    @Override
    public synchronized void notifyPreparingChannel(Media media, Channel channel) {
        Logger2.debug(TAG, "notifyPreparingChannel: " + media);
        int N = channelListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                channelListeners.getBroadcastItem(i).onPreparing(new MediaWrapper(media), channel);
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        channelListeners.finishBroadcast();

        for (ChannelListener listener : channelPreparationListeners) {
            listener.onChannelReleased(media, channel);
        }
    }

    @Override
    public synchronized void notifyPreparingChannelCancel(Media media, Channel channel) {
        Logger2.debug(TAG, "notifyPreparingChannelError: " + media);
        int N = channelListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                channelListeners.getBroadcastItem(i).onCancel(new MediaWrapper(media), channel);
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        channelListeners.finishBroadcast();

        for (ChannelListener listener : channelPreparationListeners) {
            listener.onChannelSelected(media, channel);
        }
    }

    @Override
    public synchronized void notifyPreparingChannelError(Media media, Channel channel, PlayerError error) {
        Logger2.debug(TAG, "notifyPreparingChannelError: " + media);
        int N = channelListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                channelListeners.getBroadcastItem(i).onError(new MediaWrapper(media), channel, error);
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        channelListeners.finishBroadcast();

        for (ChannelListener listener : channelPreparationListeners) {
            listener.onChannelError(media, channel, error);
        }
    }

    @Override
    public synchronized void notifyResumed(Media playing) {
        Logger2.debug(TAG, "player resumed: " + playing);
        int N = playerStateListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                playerStateListeners.getBroadcastItem(i).onResumed(new MediaWrapper(playing));
                playerStateListeners.getBroadcastItem(i).onPlayerStateChanged(player.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        playerStateListeners.finishBroadcast();

        for (PlayerListener listener : playerEventListeners) {
            listener.onResumed(playing);
            listener.onPlayerStateChanged(player.getPlayerState());
        }
    }

    @Override
    public synchronized void notifyResuming(Media playing) {
        Logger2.debug(TAG, "player resuming: " + playing);
        int N = playerStateListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                playerStateListeners.getBroadcastItem(i).onResuming(new MediaWrapper(playing));
                playerStateListeners.getBroadcastItem(i).onPlayerStateChanged(player.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        playerStateListeners.finishBroadcast();

        for (PlayerListener listener : playerEventListeners) {
            listener.onResuming(playing);
            listener.onPlayerStateChanged(player.getPlayerState());
        }
    }

    @Override
    public synchronized void notifyScheduled(Media playing) {
        Logger2.debug(TAG, "player scheduled: " + playing);
        int N = playerStateListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                playerStateListeners.getBroadcastItem(i).onScheduled(new MediaWrapper(playing));
                playerStateListeners.getBroadcastItem(i).onPlayerStateChanged(player.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        playerStateListeners.finishBroadcast();

        for (PlayerListener listener : playerEventListeners) {
            listener.onScheduled(playing);
            listener.onPlayerStateChanged(player.getPlayerState());
        }
    }

    @Override
    public synchronized void notifyScheduling() {
        Logger2.debug(TAG, "player scheduling...");
        int N = playerStateListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                playerStateListeners.getBroadcastItem(i).onScheduling();
                playerStateListeners.getBroadcastItem(i).onPlayerStateChanged(player.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        playerStateListeners.finishBroadcast();

        for (PlayerListener listener : playerEventListeners) {
            listener.onScheduling();
            listener.onPlayerStateChanged(player.getPlayerState());
        }
    }

    @Override
    public synchronized void notifySettingSource(Media playing) {
        Logger2.debug(TAG, "player setting source: " + playing);
        int N = playerStateListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                playerStateListeners.getBroadcastItem(i).onSettingSource(new MediaWrapper(playing));
                playerStateListeners.getBroadcastItem(i).onPlayerStateChanged(player.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        playerStateListeners.finishBroadcast();

        for (PlayerListener listener : playerEventListeners) {
            listener.onSettingSource(playing);
            listener.onPlayerStateChanged(player.getPlayerState());
        }
    }

    @Override
    public synchronized void notifySourceSet(Media playing) {
        Logger2.debug(TAG, "player source set: " + playing);
        int N = playerStateListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                playerStateListeners.getBroadcastItem(i).onSourceSet(new MediaWrapper(playing));
                playerStateListeners.getBroadcastItem(i).onPlayerStateChanged(player.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        playerStateListeners.finishBroadcast();

        for (PlayerListener listener : playerEventListeners) {
            listener.onSourceSet(playing);
            listener.onPlayerStateChanged(player.getPlayerState());
        }
    }

    @Override
    public synchronized void notifyStopped(Media playing) {
        Logger2.debug(TAG, "player stopped: " + playing);
        int N = playerStateListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                playerStateListeners.getBroadcastItem(i).onStopped(new MediaWrapper(playing));
                playerStateListeners.getBroadcastItem(i).onPlayerStateChanged(player.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        playerStateListeners.finishBroadcast();

        for (PlayerListener listener : playerEventListeners) {
            listener.onStopped(playing);
            listener.onPlayerStateChanged(player.getPlayerState());
        }
    }

    @Override
    public synchronized void notifyStopping(Media playing) {
        Logger2.debug(TAG, "player stopping: " + playing);
        int N = playerStateListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                playerStateListeners.getBroadcastItem(i).onStopping(new MediaWrapper(playing));
                playerStateListeners.getBroadcastItem(i).onPlayerStateChanged(player.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        playerStateListeners.finishBroadcast();

        for (PlayerListener listener : playerEventListeners) {
            listener.onStopping(playing);
            listener.onPlayerStateChanged(player.getPlayerState());
        }
    }

    @Override
    public synchronized void notifyVideoSizeResolved(Media media, int width, int height) {
        Logger2.debug(TAG, "video size resolved: " + width + ", " + height);
        int N = playerStateListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                playerStateListeners.getBroadcastItem(i).onVideoSizeResolved(new MediaWrapper(media), width, height);
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        playerStateListeners.finishBroadcast();

        for (PlayerListener listener : playerEventListeners) {
            listener.onVideoSizeResolved(media, width, height);
        }
    }

    /**
     * Registered callbacks receive the channel-list events: changed, prepared, preparing, cancel
     * and error.
     */
    public synchronized boolean registerPlayerChannelListener(IPlayerChannelListener callback) {
        Checks.checkNotNull(callback);
        return channelListeners.register(callback);
    }

    /**
     * Registered callbacks receive every player-state event plus onVideoSizeResolved.
     */
    public synchronized boolean registerPlayerStateListener(IPlayerStateListener callback) {
        Checks.checkNotNull(callback);
        return playerStateListeners.register(callback);
    }

    /**
     * Registered callbacks receive each notifyPlayingProgress, before the local progress
     * listeners.
     */
    public synchronized boolean registerProgressListener(IProgressListener callback) {
        Checks.checkNotNull(callback);
        return progressListeners.register(callback);
    }

    /**
     * Returns true only if an equal listener was present. Removing an absent listener is a no-op
     * that returns false.
     */
    public synchronized boolean removeEnvChangeListener(EnvListener listener) {
        Checks.checkNotNull(listener);
        return envChangeListeners.remove(listener);
    }

    /**
     * Removal follows the listener's equals, as adding does, so an equal but distinct instance
     * also removes the entry.
     */
    public synchronized boolean removeChannelPreparationListener(ChannelListener listener) {
        Checks.checkNotNull(listener);
        return channelPreparationListeners.remove(listener);
    }

    /**
     * After removal, the listener gets no further state events from this object.
     */
    public synchronized boolean removePlayerEventListener(PlayerListener listener) {
        Checks.checkNotNull(listener);
        return playerEventListeners.remove(listener);
    }

    /**
     * After removal, the listener no longer receives progress ticks through onSizeChanged.
     */
    public synchronized boolean removeProgressUpdateListener(SizeListener listener) {
        Checks.checkNotNull(listener);
        return progressUpdateListeners.remove(listener);
    }

    /**
     * Removes the callback from the list shared by the forward and backward broadcasts, so it
     * stops receiving both.
     */
    public synchronized boolean unregisterActionAvailabilityListener(IActionAvailabilityListener callback) {
        Checks.checkNotNull(callback);
        return actionAvailabilityListeners.unregister(callback);
    }

    /**
     * Returns false when the binder was not registered, for example after its process died and
     * RemoteCallbackList dropped it.
     */
    public synchronized boolean unregisterConfigurationListener(IConfigurationListener callback) {
        Checks.checkNotNull(callback);
        return configurationListeners.unregister(callback);
    }

    /**
     * After this call, the callback no longer receives env broadcasts. The local env listeners are
     * unaffected.
     */
    public synchronized boolean unregisterEnvListener(IEnvListener callback) {
        Checks.checkNotNull(callback);
        return envListeners.unregister(callback);
    }

    /**
     * Stops buffering-percentage delivery to this callback only. Other media-cache callbacks keep
     * receiving it.
     */
    public synchronized boolean unregisterMediaCacheListener(IMediaCacheListener callback) {
        Checks.checkNotNull(callback);
        return mediaCacheListeners.unregister(callback);
    }

    /**
     * Stops all channel-list events for this callback. Local channel listeners keep receiving
     * theirs.
     */
    public synchronized boolean unregisterPlayerChannelListener(IPlayerChannelListener callback) {
        Checks.checkNotNull(callback);
        return channelListeners.unregister(callback);
    }
}
