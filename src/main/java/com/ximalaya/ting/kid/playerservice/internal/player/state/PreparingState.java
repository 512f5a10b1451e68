/*
 * Waits for the player to finish preparing before an active state takes over. When the target is a
 * PlayingMediaState, entering starts its playback ahead of time, and EVENT_PREPARED passes through
 * PreparedState to the target. On error, a media target leads to ErrorState and its task is
 * cancelled with the player stopped. Any other target is replaced by a patch state with no patch,
 * so control drops back to the media. Seeks and stop go to the target.
 */
package com.ximalaya.ting.kid.playerservice.internal.player.state;

import com.ximalaya.ting.kid.playerservice.internal.player.StateMachineContext;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

class PreparingState extends BlockingState {

    private ActiveState nextState;
    private Action action;

    public PreparingState(ActiveState nextState) {
        this.nextState = nextState;
    }

    public Action getAction() {
        return action;
    }

    public void setAction2(Action action) {
        this.action = action;
    }

    @Override
    protected void notifyEntered() {
        context.notifyPreparing(context.getPendingMedia());
    }

    @Override
    protected void handleEvent(int eventId, Object data) {
        if (eventId == EVENT_PREPARED) {
            // The blocking task is released before leaving, so its thread does not stay parked
            // after the state changes.
            notifyReady();
            context.setState(new PreparedState(nextState));
        } else if (eventId == EVENT_ERROR) {
            notifyReady();
            if (nextState instanceof PlayingMediaState) {
                context.setState(new ErrorState(this, (Throwable) data));
                // resume2 clears suspended and cancels the media task; with suspended false,
                // BlockingTask.onCancelled stops the player.
                nextState.resume2();
            } else {
                // A PlayingPatchState built without a patch returns at once to a copy of the media
                // state on entry, so a patch that fails to prepare is skipped.
                context.setState(new PreparedState(
                        new PlayingPatchState(((PlayingPatchState) nextState).getMediaState())));
            }
        }
    }

    @Override
    public void enter() {
        super.enter();
        // startPlayback sets started, so when PreparedState later enters the target it does not
        // set the source again.
        if (nextState instanceof PlayingMediaState) {
            ((PlayingMediaState) nextState).startPlayback();
        }
    }

    @Override
    protected void onStop() {
        // The target's onStop runs too, so its task is cancelled along with this one.
        super.onStop();
        nextState.onStop();
    }

    @Override
    public void pause(boolean autoResume) {
        StateController.pauseState(autoResume);
    }

    @Override
    public void schedule(SchedulingType type) {
        StateController.scheduleWithGuard(type);
    }

    @Override
    public void seekTo(int position) {
        nextState.seekTo(position);
    }

    @Override
    public void setSource(Media media) {
        StateController.setSourceWithGuard(media);
    }

    @Override
    public void stop() {
        StateController.stopCurrent();
    }

    @Override
    public int getStateId() {
        return StateMachineContext.STATE_RESUMING;
    }
}
