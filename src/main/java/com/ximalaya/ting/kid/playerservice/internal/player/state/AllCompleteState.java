/*
 * State reached after the last item has played. It reports that everything is complete and lets
 * the caller stop, set a new source, or schedule back to the head or one step backward.
 */
package com.ximalaya.ting.kid.playerservice.internal.player.state;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.internal.player.StateMachineContext;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

/**
 * 所有资源播放完毕
 */
class AllCompleteState extends State {

    AllCompleteState() {
    }

    @Override
    protected void notifyEntered() {
        context.notifyAllComplete();
    }

    @Override
    public void schedule(SchedulingType type) {
        // Any scheduling type other than HEAD or BACKWARD is logged as a warning and dropped, and
        // the state stays as it is.
        if (type != SchedulingType.HEAD && type != SchedulingType.BACKWARD) {
            Logger2.warn(TAG, "can only perform schedule() with SchedulingType.HEAD or SchedulingType.BACKWARD in state AllComplete!");
            return;
        }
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
        return StateMachineContext.STATE_RETRYING;
    }
}
