/*
 * Marks that a media has been loaded as the source: entering makes it the context's current media
 * and reports it. Later requests either stop first, move the focus or just record a seek position.
 */
package com.ximalaya.ting.kid.playerservice.internal.player.state;

import com.ximalaya.ting.kid.playerservice.internal.player.StateMachineContext;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

/*package*/ class SourceSetState extends State {

    private Media media;

    public SourceSetState(Media media) {
        this.media = media;
    }

    protected void notifyEntered() {
        context.notifySourceSet(context.getCurrentMedia());
    }

    @Override
    public void enter() {
        // Set before super.enter because notifyEntered reads the media back from the context.
        context.setCurrentMedia(media);
        super.enter();
    }

    @Override
    public void pause(boolean fromUser) {
        StateController.pauseState(fromUser);
    }

    @Override
    public void schedule(SchedulingType type) {
        // Unlike the scheduled and scheduling states, this goes straight to SchedulingState
        // without a stopping step.
        StateController.scheduleFocus(type);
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
        return StateMachineContext.STATE_SOURCE_SET;
    }
}
