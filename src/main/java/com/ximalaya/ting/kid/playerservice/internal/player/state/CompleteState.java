/*
 * Entered after a media item finishes; PlayingMediaState moves here when no primary patch is
 * queued. It reports completion of the pending media and resets the start position for the next
 * item to zero. When the camera has nothing next to focus on, it moves straight on to
 * AllCompleteState; otherwise it waits for scheduling, pause, a new source or stop.
 */
package com.ximalaya.ting.kid.playerservice.internal.player.state;

import com.ximalaya.ting.kid.playerservice.internal.player.StateMachineContext;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

class CompleteState extends State {

    CompleteState() {
    }

    @Override
    protected void notifyEntered() {
        context.notifyComplete(context.getPendingMedia());
    }

    @Override
    public void enter() {
        super.enter();
        // Reset so that the next item begins at its start rather than at the position where this
        // one ended.
        context.setInitPosition(0);

        // Checked after super.enter has run. If the camera cannot focus on a next item, the
        // machine leaves this state at once for AllCompleteState.
        if (!context.getCamera().canFocusNext()) {
            context.setState(new AllCompleteState());
        }
    }

    @Override
    public void pause(boolean autoResume) {
        StateController.pauseState(autoResume);
    }

    @Override
    public void schedule(SchedulingType type) {
        // Scheduling here goes through scheduleFocus rather than the guarded call, so any type,
        // including moving forward, is passed on.
        StateController.scheduleFocus(type);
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
        return StateMachineContext.STATE_SEEKING;
    }
}
