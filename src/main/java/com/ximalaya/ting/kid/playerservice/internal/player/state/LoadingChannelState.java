/*
 * Switches playback to a given channel. Its task returns the channel it was built with, and that
 * result comes back as EVENT_CHANNEL_LOADED, so the move to ChannelLoadedState goes through the
 * state's event handling like any other load. A failure posted as EVENT_ERROR leads to ErrorState,
 * with this state kept for retry.
 */
package com.ximalaya.ting.kid.playerservice.internal.player.state;

import com.ximalaya.ting.kid.playerservice.internal.player.StateMachineContext;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

class LoadingChannelState extends LoadingState {

    private Channel channel;

    public LoadingChannelState(Channel channel) {
        this.channel = channel;

        context.getDataSources();

        setTask(new ChannelLoadTask(channel));
    }

    @Override
    protected void notifyEntered() {
        context.notifyLoadingChannel(context.getPendingMedia(), channel);
    }

    @Override
    protected void handleEvent(int eventId, Object data) {
        // The event data is the channel returned by ChannelLoadTask, which is the same object that
        // was passed to the constructor.
        if (eventId == EVENT_CHANNEL_LOADED) {
            context.setState(new ChannelLoadedState((Channel) data));
        } else if (eventId == EVENT_ERROR) {
            // This state becomes the previous state of the error, and ErrorState hands it to
            // StateController.reschedule on retry.
            context.setState(new ErrorState(this, (Throwable) data));
        }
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

    @Override
    public int getStateId() {
        return StateMachineContext.STATE_PLAYING;
    }

    class ChannelLoadTask extends LoadingTask<Channel> {

        private final Channel channel;

        ChannelLoadTask(Channel channel) {
            this.channel = channel;
        }

        @Override
        protected Channel doInBackground(Media media) throws Throwable {
            // The media argument is ignored and the channel is returned unchanged.
            return channel;
        }

        @Override
        protected void onSuccess(Channel channel) {
            postEventWithData(EVENT_CHANNEL_LOADED, channel);
        }
    }
}
