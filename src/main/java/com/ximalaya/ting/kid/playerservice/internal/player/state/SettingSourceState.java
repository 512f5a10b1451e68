package com.ximalaya.ting.kid.playerservice.internal.player.state;

import com.ximalaya.ting.kid.playerservice.internal.player.StateMachineContext;
import com.ximalaya.ting.kid.playerservice.model.Media;

/**
 * Hands a media to the context's setSource on entry, then loads it in a background task. It moves
 * to SourceSetState on success or to ErrorState on EVENT_ERROR. Schedule requests are not
 * overridden here, so they are rejected while a source is being set.
 */
class SettingSourceState extends LoadingState {

    private Media media;

    public SettingSourceState(final Media sourceMedia) {
        media = sourceMedia;

        setTask(new LoadingTask<Media>() {
            @Override
            protected Media doInBackground(Media result) throws Throwable {
                // Loads whatever media the task was run with, but always returns the media this
                // state was built with, so SourceSetState receives that one.
                context.loadMedia(result);

                return sourceMedia;
            }

            @Override
            protected void onSuccess(Media media) {
                context.setState(new SourceSetState(media));
            }
        });
    }

    @Override
    protected void notifyEntered() {
        context.notifySettingSource(media);
    }

    protected void handleEvent(int event, Object obj) {
        if (event == EVENT_ERROR) {
            context.setState(new ErrorState(this, (Throwable) obj));
        }
    }

    public void enter() {
        // setSource is called before super.enter, so the context holds the new source before
        // notifySettingSource and any pending action run.
        context.setSource(media);

        super.enter();
    }

    @Override
    public void pause(boolean fromUser) {
        StateController.pauseState(fromUser);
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

    @Override
    public int getStateId() {
        return StateMachineContext.STATE_SETTING_SOURCE;
    }
}
