/*
 * A transient state that hands control straight back to the state that was active before resuming.
 * On entering, it restores that previous state and, if the previous state is a PreparingState,
 * runs its pending action. While it is current, pause, scheduling, source and stop requests go
 * through StateController, and a seek only records the start position.
 */
package com.ximalaya.ting.kid.playerservice.internal.player.state;

import com.ximalaya.ting.kid.playerservice.internal.player.StateMachineContext;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

class ResumedState extends State {

    private State previousState;

    public ResumedState(State previousState) {
        this.previousState = previousState;
    }

    @Override
    protected void notifyEntered() {
        context.notifyResumed(context.getPendingMedia());
    }

    @Override
    public void enter() {
        super.enter();
        // The previous state becomes current again before its pending action runs, so whatever
        // that action triggers is handled by the previous state, not by this one.
        context.setState(previousState);
        if (previousState instanceof PreparingState) {
            State.Action action = ((PreparingState) previousState).getAction();
            // A PreparingState with no pending action is simply restored; nothing is executed.
            if (action != null) {
                action.execute();
            }
        }
    }

    @Override
    public void pause(boolean isHardPause) {
        StateController.pauseState(isHardPause);
    }

    @Override
    public void schedule(SchedulingType schedulingType) {
        StateController.scheduleWithGuard(schedulingType);
    }

    @Override
    public void seekTo(int position) {
        // No seek happens here; the position is only stored as the initial position, to be applied
        // later by whoever reads it from the context.
        context.setInitPosition(position);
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
        return StateMachineContext.STATE_LOADING_DATA_SOURCES;
    }
}
