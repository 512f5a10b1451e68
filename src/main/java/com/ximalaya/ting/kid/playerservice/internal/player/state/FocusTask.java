package com.ximalaya.ting.kid.playerservice.internal.player.state;

import com.ximalaya.ting.kid.playerservice.internal.camera.MediaCamera;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

/**
 * Background task of SchedulingState that moves the camera's focus as the scheduling type asks. It
 * posts the focused media back as EVENT_MEDIA_SCHEDULED, which SchedulingState turns into a
 * ScheduledState.
 */
class FocusTask extends LoadingState.LoadingTask<Media> {

    final SchedulingState owner;


    final SchedulingType type;

    final MediaCamera camera;

    FocusTask(SchedulingState owner, SchedulingType type, MediaCamera camera) {
        // The qualified superclass call binds the inner LoadingTask to the owning SchedulingState
        // instance.
        owner.super();
        this.owner = owner;
        this.type = type;
        this.camera = camera;
    }


    @Override
    protected Media doInBackground(Media media) throws Throwable {
        Media currentMedia;
        if (type == null) {
            currentMedia = camera.getFocus();
        } else if (type == SchedulingType.FORWARD) {
            currentMedia = camera.focusForward();
        } else if (type == SchedulingType.BACKWARD) {
            currentMedia = camera.focusBackward();
        } else if (type == SchedulingType.NEXT) {
            currentMedia = camera.focusNext();
        } else {
            // reset
            camera.reset();
            currentMedia = camera.getFocus();
        }

        return currentMedia;
    }


    @Override
    protected void onSuccess(Media media) {
        owner.postEventWithData(State.EVENT_MEDIA_SCHEDULED, media);
    }
}
