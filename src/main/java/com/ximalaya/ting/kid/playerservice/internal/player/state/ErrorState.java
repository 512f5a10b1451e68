/*
 * Records a failure together with the state that was running when it happened. Entering reports
 * the error, tagged with the player state that StateMachineContext maps from that previous state.
 * retry hands the previous state back to StateController.reschedule. Scheduling, setting a source
 * or stopping leave the error behind instead.
 */
package com.ximalaya.ting.kid.playerservice.internal.player.state;

import com.ximalaya.ting.kid.playerservice.internal.player.StateMachineContext;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerError;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

class ErrorState extends State {

    /**
     * Set by whichever state failed: one of the loading states, PlayingMediaState, PreparingState,
     * or the interrupted state held by a pausing or paused state. It is used both in the report
     * and for retry.
     */
    private State previous;
    private Throwable error;

    public ErrorState(State previous, Throwable error) {
        this.previous = previous;
        this.error = error;
    }

    @Override
    protected void notifyEntered() {
        context.notifyError(
                context.getPendingMedia(),
                new PlayerError(StateMachineContext.toPlayerState(previous), error));
    }

    @Override
    public void retry() {
        // The failed state object itself is rescheduled, not a new copy of it.
        StateController.reschedule(previous);
    }

    @Override
    public void schedule(SchedulingType type) {
        StateController.scheduleFocus(type);
    }

    @Override
    public void setSource(Media media) {
        StateController.setSourceState(media);
    }

    @Override
    public void stop() {
        StateController.stopCurrent();
    }

    @Override
    public int getStateId() {
        return StateMachineContext.STATE_BUFFERING;
    }
}
