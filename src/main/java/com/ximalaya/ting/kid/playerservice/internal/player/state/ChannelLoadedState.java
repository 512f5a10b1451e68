/*
 * Holds playback after a channel has been loaded. Entering publishes the non-null channel to the
 * shared context and reports it together with the pending media. From here, play resumes through
 * StateController, and pause, schedule, setSource and stop go to the same controller calls that
 * the loading states use.
 */
package com.ximalaya.ting.kid.playerservice.internal.player.state;

import com.ximalaya.ting.kid.baseutils.Checks;
import com.ximalaya.ting.kid.playerservice.internal.player.StateMachineContext;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

class ChannelLoadedState extends State {

    private Channel channel;

    public ChannelLoadedState(Channel channel) {
        Checks.checkNotNull(channel);
        this.channel = channel;
    }

    @Override
    protected void notifyEntered() {
        context.notifyChannelLoaded(context.getPendingMedia(), context.getChannel());
    }

    @Override
    public void enter() {
        // The channel is put into the context before super.enter, so the context already holds it
        // when the base entry logic runs. notifyEntered reads it back from the context, not from
        // this field.
        context.setChannel(channel);
        super.enter();
    }

    @Override
    public void pause(boolean autoResume) {
        StateController.pauseState(autoResume);
    }

    @Override
    public void play() {
        // Playing from here resumes through the controller instead of starting a new load.
        StateController.resumeState();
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

    @Override
    public void switchChannel(Channel channel) {
        super.switchChannel(channel);
    }

    @Override
    public int getStateId() {
        return StateMachineContext.STATE_PAUSING;
    }
}
