/*
 * Shared behaviour for the states in which media or a patch is actually playing. Pausing,
 * scheduling, changing the source and stopping are all handed to StateController, with scheduling
 * and source changes going through its guarded calls. The blocking background task comes from
 * BlockingState.
 */
package com.ximalaya.ting.kid.playerservice.internal.player.state;

import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

abstract class ActiveState extends BlockingState {

    ActiveState() {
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
    public void setSource(Media media) {
        StateController.setSourceWithGuard(media);
    }

    @Override
    public void stop() {
        StateController.stopCurrent();
    }
}
