/*
 * Tracks audio focus for the player and turns focus changes into playback barriers. A player state
 * listener asks for focus when playback starts preparing, loading or buffering, but only when
 * focus is neither held nor already being requested. System focus callbacks are posted to the work
 * looper and handled the same way as a granted request. Loss puts a barrier on the player handle,
 * gain removes both loss barriers, and registered focus listeners hear of each real change of the
 * hasFocus flag. onStart attaches the state listener; onStop drops all focus listeners and
 * abandons focus.
 */
package com.ximalaya.ting.kid.playerservice.internal.remote;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import com.ximalaya.ting.kid.baseutils.Checks;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.internal.PlayerGlobals;
import com.ximalaya.ting.kid.playerservice.internal.proxy.impl.DirectProxy;
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;

import java.util.HashSet;
import java.util.Set;

class AudioFocusController extends RemoteComponent {

    /**
     * Only the three start-up states trigger a request, so a playing or paused state never asks
     * for focus on its own. While focus is held or a request is pending every state change is
     * ignored, so a run of buffering updates yields one request.
     */
    private PlayerListener playerStateListener = new PlayerListener() {
        @Override
        public void onPlayerStateChanged(PlayerState playerState) {
            if (!hasFocus && !focusRequesting) {
                if (playerState.isPreparing() || playerState.isLoading() || playerState.isBuffering()) {
                    requestAudioFocus();
                }
            } else {
                Logger2.log(tag, "ignore player state.");
            }
        }
    };
    private boolean hasFocus = false;
    /**
     * True from a request until its outcome is known. A refused request or any focus callback
     * clears it, which lets the next start-up state ask again.
     */
    private boolean focusRequesting = false;
    private Set<AudioFocusListener> focusListeners = new HashSet<>();


    /**
     * The system calls this listener on a thread of its choosing; posting moves every change onto
     * the work looper, where applyFocusChange runs.
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener = focusChange -> postFocusChange(focusChange);

    private Handler handler;
    private AudioManager audioManager;

    public AudioFocusController(DirectProxy directProxy) {
        super(directProxy);
        handler = new Handler(PlayerGlobals.getWorkLooper());
        audioManager = (AudioManager) PlayerGlobals.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    private void handleFocusChange(int focusChange) {
        applyFocusChange(focusChange);
    }

    private void postFocusChange(int focusChange) {
        handler.post(() -> handleFocusChange(focusChange));
    }

    /**
     * Each branch updates hasFocus first, so listeners see the change before the barrier is placed
     * or lifted. Any other code, such as a transient gain, only clears the pending flag.
     */
    private void applyFocusChange(int focusChange) {
        Logger2.log(tag, "OnAudioFocusChange:" + focusChange);
        focusRequesting = false;
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // 永久性失去焦点
            updateFocusState(false);
            Barrier.Builder builder = Barrier.builder();
            builder.setType("BARRIER_AUDIO_FOCUS_LOSS");
            playerHandle.putBarrier(builder.build());
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // 临时性失去焦点
            updateFocusState(false);
            // A transient loss uses its own barrier type with resume-on-break set and a resume TTL
            // of 300, so playback may pick up again when it is lifted. A permanent loss sets
            // neither.
            Barrier.Builder builder = Barrier.builder();
            builder.setType("BARRIER_AUDIO_FOCUS_LOSS_TRANSIENT");
            builder.setResumeOnBreak(true);
            builder.setResumeTtl(300);
            playerHandle.putBarrier(builder.build());
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // 获得焦点
            updateFocusState(true);
            // Both types are removed because the gain may follow either kind of loss.
            playerHandle.removeBarrier("BARRIER_AUDIO_FOCUS_LOSS_TRANSIENT");
            playerHandle.removeBarrier("BARRIER_AUDIO_FOCUS_LOSS");
        }
    }

    private void requestAudioFocus() {
        Logger2.log(tag, "requesting audio focus...");
        focusRequesting = true;
        int result = audioManager.requestAudioFocus(focusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // A granted request applies GAIN at once on the calling thread. A refused request ends
        // the pending request here, since no focus callback follows it.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            applyFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        } else {
            focusRequesting = false;
        }
    }

    /**
     * Reports of an unchanged state notify no one, so two transient losses in a row reach
     * listeners once.
     */
    private void updateFocusState(boolean hasFocus) {
        if (this.hasFocus == hasFocus) {
            return;
        }
        this.hasFocus = hasFocus;
        for (AudioFocusListener l : focusListeners) {
            l.onAudioFocusChanged(this.hasFocus);
        }
    }

    @Override
    protected void onStart() {
        playerHandle.addPlayerStateListener(playerStateListener);
    }

    @Override
    protected void onStop() {
        // Listeners are dropped and the focus request given up; RemoteComponent.stop releases the
        // handle that carries the state listener after this returns.
        focusListeners.clear();
        audioManager.abandonAudioFocus(focusChangeListener);
    }

    public void addFocusListener(AudioFocusListener listener) {
        Checks.checkNotNull(listener);
        focusListeners.add(listener);
        // The new listener is told the current state at once, so it need not wait for the next
        // change to learn whether focus is held.
        listener.onAudioFocusChanged(hasFocus);
    }

    public void removeFocusListener(AudioFocusListener listener) {
        Checks.checkNotNull(listener);
        focusListeners.remove(listener);
    }


    public interface AudioFocusListener {
        void onAudioFocusChanged(boolean hasFocus);
    }

}
