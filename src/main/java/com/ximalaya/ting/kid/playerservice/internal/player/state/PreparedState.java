/*
 * Pass-through state: entering reports that the media is prepared and at once moves on to the
 * active state that preparation was for.
 */
package com.ximalaya.ting.kid.playerservice.internal.player.state;

import com.ximalaya.ting.kid.playerservice.internal.player.StateMachineContext;

class PreparedState extends State {

    private ActiveState nextState;

    public PreparedState(ActiveState nextState) {
        this.nextState = nextState;
    }

    @Override
    protected void notifyEntered() {
        context.notifyPrepared(context.getPendingMedia());
    }

    @Override
    public void enter() {
        super.enter();
        context.setState(nextState);
    }

    @Override
    public int getStateId() {
        return StateMachineContext.STATE_RESUMED;
    }
}
