package com.ximalaya.ting.kid.playerservice.internal.player.state;

import com.ximalaya.ting.kid.playerservice.internal.player.StateMachineContext;
import com.ximalaya.ting.kid.playerservice.model.Media;

/**
 * Final step of a stop: reports the stopped pending media, then runs the transition queued by the
 * stopping request, or falls back to IdleState when there is none.
 */
class StoppedState extends State {

    private State.Action action;

    public StoppedState(Action action) {
        this.action = action;
    }

    @Override
    protected void notifyEntered() {
        context.notifyStopped(context.getPendingMedia());
    }

    @Override
    public void enter() {

        super.enter();

        if (null == action) {
            context.setState(new IdleState());
        } else {
            action.execute();
        }

    }

    @Override
    public void setSource(Media media) {
        // Already stopped, so the source is set directly without another stopping step.
        StateController.setSourceState(media);
    }

    @Override
    public int getStateId() {
        return StateMachineContext.STATE_STOPPED;
    }
}
