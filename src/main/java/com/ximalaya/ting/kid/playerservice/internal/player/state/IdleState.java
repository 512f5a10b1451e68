/*
 * Starting state with no source: it reports idle for the pending media and accepts only setSource
 * and stop, each passed to StateController.
 */
package com.ximalaya.ting.kid.playerservice.internal.player.state;

import com.ximalaya.ting.kid.playerservice.internal.player.StateMachineContext;
import com.ximalaya.ting.kid.playerservice.model.Media;

class IdleState extends State {

    IdleState() {
    }

    @Override
    protected void notifyEntered() {
        context.notifyIdle(context.getPendingMedia());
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
        return StateMachineContext.STATE_IDLE;
    }
}
