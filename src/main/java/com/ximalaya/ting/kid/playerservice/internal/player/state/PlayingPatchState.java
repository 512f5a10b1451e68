/*
 * Plays one patch item in place of the media and then hands control back. Entering suspends the
 * media state's task without stopping the player, disables the patch, and plays the patch's name
 * as a data source from the start. Completion and error both return to a fresh copy of the media
 * state, and a null patch skips straight back to it.
 */
package com.ximalaya.ting.kid.playerservice.internal.player.state;

import com.ximalaya.ting.kid.baseutils.Checks;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.internal.player.StateMachineContext;
import com.ximalaya.ting.kid.playerservice.model.queue.QueueItem;

class PlayingPatchState extends ActiveState {

    private PlayingMediaState mediaState;
    private QueueItem patch;

    private boolean patchStarted = false;

    public PlayingPatchState(PlayingMediaState mediaState) {
        this(mediaState, null);
    }

    public PlayingPatchState(PlayingMediaState mediaState, QueueItem patch) {
        Checks.checkNotNull(mediaState);

        this.mediaState = mediaState;
        this.patch = patch;
    }

    public PlayingMediaState getMediaState() {
        return mediaState;
    }

    @Override
    protected void notifyEntered() {
        context.notifyPlayingPatch(context.getPendingMedia());
    }

    @Override
    protected void handleEvent(int eventId, Object data) {
        // A patch error is handled like completion, so a failing patch never blocks the media from
        // continuing.
        if (eventId == EVENT_COMPLETE || eventId == EVENT_ERROR) {
            notifyReady();
            context.setState(mediaState.copy());
        } else if (eventId == EVENT_PREPARING) {
            // Preparation wraps this state, and PreparedState later re-enters it. patchStarted
            // keeps that re-entry from restarting the patch.
            context.setState(new PreparingState(this));
        }
    }

    @Override
    public void enter() {
        super.enter();

        if (patch == null) { // 没有补丁时直接回到媒体播放
            notifyReady();
            context.setState(mediaState.copy());
        } else if (!patchStarted) {
            // Suspending first means the media task's cancellation skips player.stop, so the
            // player can switch straight to the patch source.
            mediaState.setSuspended(true); // 取消媒体状态的任务，不停止播放器
            Logger2.debug(TAG, "playing media patch: " + patch.getName());
            patch.setDisabled(true);
            player.setDataSource(patch.getName());
            player.seekTo(0);
            player.start();

            patchStarted = true;
        }
    }

    @Override
    public int getStateId() {
        return StateMachineContext.STATE_ERROR;
    }
}
