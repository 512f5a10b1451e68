package com.ximalaya.ting.kid.playerservice.internal.player.state;

import com.ximalaya.ting.kid.playerservice.internal.camera.MediaCamera;
import com.ximalaya.ting.kid.playerservice.internal.player.StateMachineContext;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

/**
 * 检索并通知一个满足条件的可播放实例
 */
class SchedulingState extends LoadingState {

    /**
     * A null type makes FocusTask take the camera's current focus without moving it, which is what
     * StateController.reschedule relies on.
     */
    public SchedulingState() {
        this(null);
    }

    protected void notifyEntered() {
        context.notifyScheduling();
    }

    @Override
    protected void handleEvent(int event, Object obj) {
        if (event == EVENT_MEDIA_SCHEDULED) {
            context.setState(new ScheduledState(((Media) obj)));
        } else if (event == EVENT_ERROR) {
            context.setState(new ErrorState(this, ((Throwable) obj)));
        }
    }

    @Override
    public void enter() {
        // Clears the previous pending media and channel before entering, so nothing from the last
        // item is reported while scheduling.
        context.setPendingMedia(null);
        context.setChannel(null);
        super.enter();
    }

    @Override
    public void pause(boolean fromUser) {
        StateController.pauseState(fromUser);
    }

    @Override
    public void schedule(SchedulingType type) {
        StateController.scheduleWithGuard(type);
    }

    @Override
    public void seekTo(int initPosition) {
        context.setInitPosition(initPosition);
    }

    @Override
    public void setSource(Media media) {
        StateController.setSourceWithGuard(media);
    }

    @Override
    public void stop() {
        StateController.stopCurrent();
    }

    public SchedulingState(SchedulingType type) {
        // Reads the camera from the shared context, so State.install must have run before any
        // SchedulingState is built.
        MediaCamera camera = context.getCamera();
        setTask(new FocusTask(this, type, camera));
    }

    @Override
    public int getStateId() {
        return StateMachineContext.STATE_SCHEDULING;
    }
}
