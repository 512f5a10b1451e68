/*
 * Keeps a bitmap of the artwork for the media now playing and passes each relevant player state to
 * a subclass through updateState. In onStart, a player state listener is added that calls
 * refreshArtwork on every state change. In prepared or started states, refreshArtwork clears the
 * artwork and starts a fetch, cancelling any earlier fetch task first. The fetched bitmap comes
 * back through onArtworkFetched, which stores it only while that media is still current.
 */
package com.ximalaya.ting.kid.playerservice.internal.remote;

import android.content.Context;
import android.graphics.Bitmap;

import com.ximalaya.ting.kid.baseutils.AsyncTaskBase;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.context.RemoteControllerAdapter;
import com.ximalaya.ting.kid.playerservice.internal.PlayerGlobals;
import com.ximalaya.ting.kid.playerservice.internal.proxy.impl.DirectProxy;
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.playerservice.model.Snapshot;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

abstract class AbstractArtworkRemote extends RemoteComponent {

    protected Bitmap artwork;
    protected Context context;
    private ArtworkFetchTask artworkTask;

    /**
     * A pool of one thread runs the fetch tasks one at a time, in the order they were submitted.
     */
    private ExecutorService fetchExecutor;

    public AbstractArtworkRemote(DirectProxy playerHandler) {
        super(playerHandler);
        fetchExecutor = Executors.newFixedThreadPool(1);
        context = PlayerGlobals.getContext();
    }

    /**
     * Only the newest task is kept in artworkTask, and the earlier one is cancelled before it is
     * replaced, so onStop has just one task to cancel.
     */
    private void fetchArtwork(Media media) {
        if (artworkTask != null) {
            artworkTask.cancel();
        }
        artworkTask = new ArtworkFetchTask(media);
        artworkTask.executeOnExecutor(fetchExecutor);
    }

    @Override
    protected void onStart() {
        playerHandle.addPlayerStateListener(playerStateListener);
    }

    @Override
    protected void onStop() {
        if (artworkTask != null) {
            artworkTask.cancel();
        }
    }

    protected RemoteControllerAdapter getRemoteController() {
        return PlayerGlobals.getRemoteControllerAdapter();
    }

    /**
     * The equals check drops late results. If artwork for media A arrives while B is current, the
     * field keeps whatever it held, which is null if B's fetch has not finished.
     */
    protected void onArtworkFetched(Media media, Bitmap artwork) {
        if (media.equals(playerHandle.getCurrentMedia())) {
            this.artwork = artwork;
        }
    }

    protected void refreshArtwork() {
        // Media and state are read from one snapshot, so both describe the same moment.
        Snapshot snapshot = playerHandle.getSnapshot();

        if (snapshot.media == null) {
            Logger2.log(tag, "no current media found!");
            return;
        }

        PlayerState state = snapshot.playerState;

        // For these inactive or transitional states the method returns before updateState, so
        // subclasses get no call for them.
        if (state.isIdle() || state.isReleased() || state.isStopped() || state.isError()
                || state.isScheduling() || state.isPreparing() || state.isLoading()
                || state.isBuffering() || state.isSeeking()) {
            return;
        } else if (state.isPrepared() || state.isStarted()) {
            artwork = null;
            fetchArtwork(snapshot.media);
        }

        updateState(snapshot.media, state);
    }

    protected abstract void updateState(Media media, PlayerState state);

    private PlayerListener playerStateListener = new PlayerListener() {
        @Override
        public void onPlayerStateChanged(PlayerState state) {
            refreshArtwork();
        }
    };

    /**
     * Loads the bitmap from MediaArtworkCache on fetchExecutor, and results are posted through the
     * work looper given to the super constructor. An exception returns null, and onPostExecute
     * ignores null, so a failed fetch leaves artwork null.
     */
    private class ArtworkFetchTask extends AsyncTaskBase<Void, Void, Bitmap> {

        private Media media;

        public ArtworkFetchTask(Media media) {
            super(PlayerGlobals.getWorkLooper());
            this.media = media;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            if (isCancelled()) {
                return null;
            }

            try {
                return MediaArtworkCache.getInstance().getArtwork(media);
            } catch (Exception e) {
                Logger2.logError(tag, e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap artwork) {
            if (artwork != null) {
                Logger2.log(tag, "fetch artwork success.");
                onArtworkFetched(media, artwork);
            }
        }
    }
}
