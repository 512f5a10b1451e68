/*
 * Holds playback paused while remembering the state it interrupted. Resume re-enters that previous
 * state, stop stops it, and loadChannel, loadDataSources and play run against it through
 * StateActions. When autoResume is set, entering also asks the remote service to schedule a
 * resume.
 */
package com.ximalaya.ting.kid.playerservice.internal.player.state;

import com.ximalaya.ting.kid.playerservice.internal.player.StateMachineContext;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

class PausedState extends State {

    private State previous;
    private boolean autoResume;

    public PausedState(State previous, boolean autoResume) {
        this.previous = previous;
        this.autoResume = autoResume;
    }

    @Override
    protected void notifyEntered() {
        context.notifyPaused(context.getPendingMedia(), context.getFocusController().getPauseCause());
    }

    @Override
    public void loadChannel(Channel channel) {
        StateActions.runLoadChannel(previous, channel);
    }

    @Override
    public void loadDataSources() {
        StateActions.runLoadDataSources(previous);
    }

    @Override
    protected void handleEvent(int eventId, Object data) {
        // EVENT_PREPARED while paused resumes the previous state. An error is charged to the
        // previous state, so a retry targets it rather than this pause.
        if (eventId == EVENT_PREPARED) {
            StateActions.runResume(previous);
        } else if (eventId == EVENT_ERROR) {
            context.setState(new ErrorState(previous, (Throwable) data));
        }
    }

    @Override
    public void enter() {
        super.enter();
        if (autoResume) {
            context.getRemoteService().scheduleResume();
        }
    }

    @Override
    protected void onStop() {
        // previous.onStop runs after the base handling. When the interrupted state is a
        // LoadingState, this cancels its task.
        super.onStop();
        previous.onStop();
    }

    @Override
    public void play() {
        StateActions.runPlay(previous);
    }

    @Override
    public void resume() {
        StateController.enterState(previous);
    }

    @Override
    public void schedule(SchedulingType type) {
        // NEXT is run with this paused state itself rather than the previous one; every other type
        // goes through the guarded scheduler.
        if (type == SchedulingType.NEXT) {
            StateActions.runNext(this);
        } else {
            StateController.scheduleWithGuard(type);
        }
    }

    @Override
    public void seekTo(int position) {
        // A paused media state records the new position and seeks, and then playback resumes. A
        // paused patch ignores the position and only resumes. Any other previous state gets the
        // default from State.
        if (previous instanceof PlayingMediaState) {
            previous.seekTo(position);
            resume();
        } else if (previous instanceof PlayingPatchState) {
            resume();
        } else {
            super.seekTo(position);
        }
    }

    @Override
    public void setSource(Media media) {
        StateController.setSourceWithGuard(media);
    }

    @Override
    public void stop() {
        StateController.stopState(previous);
    }

    @Override
    public int getStateId() {
        return StateMachineContext.STATE_SWITCHING_CHANNEL;
    }
}
