/*
 * Connects the player to the system through a media session. Transport controls and media buttons
 * become calls on the player handle, and player state and metadata go back to the session as
 * playback state and metadata. The session is created and activated in onStart and deactivated and
 * released in onStop. Creation errors are swallowed, so every later use checks for a null session.
 * Metadata is pushed when the base class reports fetched artwork; audio focus gain and screen-on
 * start a fresh artwork fetch, and focus loss deactivates the session.
 */
package com.ximalaya.ting.kid.playerservice.internal.remote;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.internal.PlayerGlobals;
import com.ximalaya.ting.kid.playerservice.internal.PlayerService;
import com.ximalaya.ting.kid.playerservice.internal.proxy.impl.DirectProxy;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

class MediaSessionController extends AbstractArtworkRemote
        implements AudioFocusController.AudioFocusListener, SystemStateMonitor.SystemStateListener {

    private static final String mediaSessionTag =
            PlayerService.class.getSimpleName() + "_MEDIA_SESSION";

    private MediaSessionCompat mediaSession;
    private PlaybackStateCompat.Builder stateBuilder;

    public MediaSessionController(DirectProxy directProxy) {
        super(directProxy);
    }

    private MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {

        @Override
        public void onFastForward() {
            // The step comes from the remote controller and is added to the current position;
            // onRewind subtracts the same step.
            playerHandle.seekTo(playerHandle.getPlayingPosition()
                    + getRemoteController().getFastSeekStep());
        }

        @Override
        public void onPause() {
            Logger2.log(tag, "onPause...");
            pauseIfPlaying();
        }

        @Override
        public void onPlay() {
            Logger2.log(tag, "onPlay...");
            resumeIfPaused();
        }

        @Override
        public void onRewind() {
            playerHandle.seekTo(playerHandle.getPlayingPosition()
                    - getRemoteController().getFastSeekStep());
        }

        @Override
        public void onSeekTo(long position) {
            // The session gives positions in milliseconds; integer division drops the remainder,
            // so 90500 becomes 90 before it reaches the handle.
            playerHandle.seekTo((int) (position / 1000));
        }

        @Override
        public void onSkipToNext() {
            playerHandle.schedule(SchedulingType.FORWARD);
        }

        @Override
        public void onSkipToPrevious() {
            playerHandle.schedule(SchedulingType.BACKWARD);
        }

        @Override
        public void onStop() {
            Logger2.log(tag, "onStop...");
            pauseIfPlaying();
        }

        // Pause and stop both end up here, and only an active player is paused, so a stop while
        // already paused does nothing.
        private void pauseIfPlaying() {
            if (playerHandle.getPlayerState().isActive()) {
                playerHandle.pause(false);
            }
        }

        // The action depends on the state: an error retries, a completed play list starts again
        // from its head, a paused or interrupted player resumes, and any other inactive state is
        // left alone.
        private void resumeIfPaused() {
            PlayerState playerState = playerHandle.getPlayerState();
            if (playerState.isActive()) {
                return;
            }
            if (playerState.isError()) {
                playerHandle.retry();
            } else if (playerState.isCompleted()) {
                playerHandle.schedule(SchedulingType.HEAD);
            } else if (playerState.isPaused() || playerState.isInterrupted()) {
                playerHandle.resume();
            }
        }

    };

    private void createSession() {
        // Naming the receiver component lets the system route media button broadcasts to
        // MediaButtonReceiver, which forwards them to this session through the static setter
        // below.
        ComponentName mediaButtonReceiver = new ComponentName(
                context.getPackageName(), MediaButtonReceiver.class.getName());
        mediaSession = new MediaSessionCompat(PlayerGlobals.getContext(), mediaSessionTag,
                mediaButtonReceiver, null);
        MediaButtonReceiver.setMediaSession(mediaSession);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // The advertised actions match the callbacks overridden above; controllers use this set to
        // decide which buttons to offer.
        stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackStateCompat.ACTION_FAST_FORWARD
                        | PlaybackStateCompat.ACTION_REWIND
                        | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_SEEK_TO);
        mediaSession.setPlaybackState(stateBuilder.build());
        mediaSession.setCallback(sessionCallback);
        // Starts in STATE_NONE until updateState reports the first player state.
        applyPlaybackState(PlaybackStateCompat.STATE_NONE);
    }

    private void applyPlaybackState(int state) {
        Logger2.log(tag, "setPlaybackState:" + state);
        // The session is null until createSession succeeds, which may never happen if it throws in
        // onStart. Position -1 marks it as unknown, and the speed is normal at 1.
        if (mediaSession != null && stateBuilder != null) {
            stateBuilder.setState(state, -1, 1F);
            mediaSession.setPlaybackState(stateBuilder.build());
        }
    }

    private void updateMetadata(Media media, Bitmap artwork) {
        // The remote controller supplies the base metadata, and the artwork URL is added on top as
        // the album art URI.
        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder(
                getRemoteController().getMediaMetadata(media)
        );
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                getRemoteController().getMediaArtworkUrl(media));
        if (mediaSession != null) {
            mediaSession.setMetadata(metadataBuilder.build());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Failures are printed and swallowed so the component still starts; the session then
            // stays null.
            createSession();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mediaSession != null) {
            mediaSession.setActive(true);
        }
    }

    @Override
    protected void onStop() {
        // The state is reset to NONE while the session is still live, before it is deactivated and
        // released.
        applyPlaybackState(PlaybackStateCompat.STATE_NONE);
        if (mediaSession != null) {
            mediaSession.setActive(false);
            mediaSession.release();
        }
        super.onStop();
    }

    @Override
    protected void onArtworkFetched(Media media, Bitmap bitmap) {
        super.onArtworkFetched(media, bitmap);
        updateMetadata(media, bitmap);
    }

    @Override
    protected void updateState(Media media, PlayerState playerState) {
        // Active, paused and stopped player states all report PLAYING, idle reports NONE, and
        // every other state reports PAUSED.
        if (playerState.isActive() || playerState.isPausedState() || playerState.isStoppedState()) {
            applyPlaybackState(PlaybackStateCompat.STATE_PLAYING);
        } else if (playerState.isIdle()) {
            applyPlaybackState(PlaybackStateCompat.STATE_NONE);
        } else {
            applyPlaybackState(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    @Override
    public void onAudioFocusChanged(boolean hasFocus) {
        // Gaining focus reactivates the session and asks the base class for artwork again, and
        // onArtworkFetched republishes metadata when that artwork arrives. Losing focus only
        // deactivates the session.
        if (hasFocus) {
            Logger2.log(tag, "audio focus gained, updating playing state...");
            if (mediaSession != null) {
                mediaSession.setActive(true);
            }
            refreshArtwork();
        } else {
            if (mediaSession != null) {
                mediaSession.setActive(false);
            }
        }
    }

    @Override
    public void onSystemStateChanged(SystemStateMonitor.ScreenState screenState) {
        if (screenState == SystemStateMonitor.ScreenState.SCREEN_ON) {
            Logger2.log(tag, "screen on, updating playing state...");
            if (mediaSession != null) {
                // On screen-on the metadata is first blanked with an empty set, then refilled once
                // the refetched artwork arrives; screen-off is ignored.
                mediaSession.setMetadata(new MediaMetadataCompat.Builder().build());
            }
            refreshArtwork();
        }
    }

}
