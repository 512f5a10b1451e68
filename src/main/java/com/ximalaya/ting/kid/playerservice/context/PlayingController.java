/*
 * Base class for app code that reacts to player events. start registers an inner PlayerListener on
 * the handle and then calls onStart, and every listener callback goes straight to a protected hook
 * with the same name plus a numeric suffix. Five hooks are abstract and must be implemented; the
 * rest do nothing unless overridden. setPlayerHandle must run before start or release, and release
 * calls onStop before it releases the handle.
 */
package com.ximalaya.ting.kid.playerservice.context;

import com.ximalaya.ting.kid.playerservice.internal.XPlayerHandle;
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerError;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;

public abstract class PlayingController {
    /**
     * Set through setPlayerHandle. start and release both dereference it, so calling either while
     * it is still null throws NullPointerException.
     */
    protected XPlayerHandle playerHandle;
    /**
     * The one adapter that start registers. Each callback only forwards its arguments to the
     * matching hook, so subclasses never implement PlayerListener themselves.
     */
    private PlayerListener listener = new PlayerListener() {
        @Override
        public void onScheduling() {
            onScheduling2();
        }

        @Override
        public void onScheduled(Media media) {
            onScheduled2(media);
        }

        @Override
        public void onChannelLoaded(Media media, Channel channel) {
            onChannelLoaded2(media, channel);
        }

        @Override
        public void onDataSourcesLoaded(Media media, DataSources dataSources) {
            onDataSourcesLoaded2(media, dataSources);
        }

        @Override
        public void onSettingSource(Media media) {
            onSettingSource2(media);
        }

        @Override
        public void onSourceSet(Media media) {
            onSourceSet2(media);
        }

        @Override
        public void onPlayingMedia(Media media) {
            onPlayingMedia2(media);
        }

        @Override
        public void onPlayingPatch(Media patch) {
            onPlayingPatch2(patch);
        }

        @Override
        public void onLoadingDataSources(Media media) {
            onLoadingDataSources2(media);
        }

        @Override
        public void onLoadingChannel(Media media, Channel channel) {
            onLoadingChannel2(media, channel);
        }

        @Override
        public void onVideoSizeResolved(Media media, int width, int height) {
            onVideoSizeResolved2(media, width, height);
        }

        // Forwards to onPlayerStateChanged3, not to a name ending in 2. onError below likewise
        // goes to onError3, so overrides must use these exact names.
        @Override
        public void onPlayerStateChanged(PlayerState state) {
            PlayingController.this.onPlayerStateChanged3(state);
        }

        @Override
        public void onPrepared(Media media) {
            PlayingController.this.onPrepared2(media);
        }


        @Override
        public void onComplete(Media media) {
            PlayingController.this.onComplete2(media);
        }

        @Override
        public void onAllComplete() {
            PlayingController.this.onAllComplete2();
        }

        @Override
        public void onError(Media media, PlayerError error) {
            PlayingController.this.onError3(media, error);
        }

        @Override
        public void onIdle(Media media) {
            onIdle2(media);
        }

        @Override
        public void onPreparing(Media media) {
            onPreparing2(media);
        }

        @Override
        public void onResuming(Media media) {
            onResuming2(media);
        }

        @Override
        public void onPausing(Media media, Barrier barrier) {
            onPausing2(media, barrier);
        }

        @Override
        public void onPaused(Media media, Barrier barrier) {
            onPaused2(media, barrier);
        }

        @Override
        public void onResumed(Media media) {
            onResumed2(media);
        }

        @Override
        public void onStopping(Media media) {
            onStopping2(media);
        }

        @Override
        public void onStopped(Media media) {
            onStopped2(media);
        }
    };

    /**
     * Called by start after the listener is registered, so events raised while starting already
     * reach the hooks.
     */
    protected abstract void onStart();

    /**
     * Called by release before the handle is released, while playerHandle can still be used.
     */
    protected abstract void onStop();


    /**
     * Final, so the order stays fixed: the listener is attached first, then onStart runs.
     */
    public final void start() {
        playerHandle.addPlayerStateListener(listener);
        onStart();
    }

    /**
     * Final, so subclasses cannot reorder teardown: onStop runs first, then playerHandle.release.
     */
    public final void release() {
        onStop();
        playerHandle.release();
    }

    public void setPlayerHandle(XPlayerHandle playerHandle) {
        this.playerHandle = playerHandle;
    }

    /**
     * The five abstract hooks below cover a finished schedule, a loaded channel, loaded data
     * sources, a set source and one completed media.
     */
    protected abstract void onScheduled2(Media media);

    protected abstract void onChannelLoaded2(Media media, Channel channel);

    protected abstract void onDataSourcesLoaded2(Media media, DataSources dataSources);

    protected abstract void onSourceSet2(Media media);

    protected abstract void onComplete2(Media media);


    /**
     * From here on every hook has an empty body, so overriding is optional. onScheduling2 takes no
     * media because its callback carries none.
     */
    protected void onScheduling2() {
    }

    protected void onSettingSource2(Media media) {
    }

    protected void onPlayingMedia2(Media media) {
    }

    protected void onPlayingPatch2(Media patch) {
    }

    protected void onLoadingDataSources2(Media media) {
    }

    protected void onLoadingChannel2(Media media, Channel channel) {
    }

    protected void onVideoSizeResolved2(Media media, int videoWidth, int videoHeight) {
    }

    protected void onPlayerStateChanged3(PlayerState state) {
    }

    protected void onPrepared2(Media media) {
    }


    /**
     * Takes no argument, unlike onComplete2, which gets the finished media.
     */
    protected void onAllComplete2() {
    }

    protected void onError3(Media media, PlayerError error) {
    }

    protected void onIdle2(Media media) {
    }

    protected void onPreparing2(Media media) {
    }

    protected void onResuming2(Media media) {
    }

    /**
     * The pausing and paused hooks also get the Barrier passed with their callbacks.
     */
    protected void onPausing2(Media media, Barrier barrier) {
    }

    protected void onPaused2(Media media, Barrier barrier) {
    }

    protected void onResumed2(Media media) {
    }

    protected void onStopping2(Media media) {
    }

    protected void onStopped2(Media media) {
    }
}
