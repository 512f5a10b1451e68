/*
 * Transitional state between a pause request and the player confirming it. It has no task of its
 * own: entering pauses the previous state's task, and playback progress keeps flowing to the
 * previous state while waiting. EVENT_PAUSED moves to PausedState with the same previous state and
 * autoResume flag. Resume, play, seek, stop and channel or source loads all act on the previous
 * state.
 */
package com.ximalaya.ting.kid.playerservice.internal.player.state;

import com.ximalaya.ting.kid.playerservice.internal.player.StateMachineContext;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

class PausingState extends LoadingState {

    private State previous;
    private boolean autoResume;

    public PausingState(State previous, boolean autoResume) {
        this.previous = previous;
        this.autoResume = autoResume;
    }

    @Override
    protected void notifyEntered() {
        context.notifyPausing(context.getPendingMedia(), context.getFocusController().getPauseCause());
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
        if (eventId == EVENT_PAUSED) {
            context.setState(new PausedState(previous, autoResume));
        } else if (eventId == EVENT_ERROR) {
            context.setState(new ErrorState(previous, (Throwable) data));
        } else if (eventId == EVENT_PLAYING_PROGRESS) {
            // Forwarded so that the interrupted state keeps its recorded position and the context
            // progress up to date.
            previous.handleEvent(eventId, data);
        } else if (eventId == EVENT_PREPARED) {
            // EVENT_PREPARED before the pause is confirmed resumes the previous state through
            // StateActions.runResume.
            StateActions.runResume(previous);
        }
    }

    @Override
    protected void onPause() {
        // Pause and resume are delegated because this state never sets a task. Pausing a previous
        // LoadingState pauses its task, and for a BlockingTask that pauses the player.
        previous.onPause();
    }

    @Override
    protected void onResume() {
        previous.onResume();
    }

    @Override
    public void enter() {
        super.enter();
        // Called after super.enter, whose finishTask does nothing here because no task is set.
        onPause();
    }

    @Override
    protected void onStop() {
        // Replaces the base stop handling entirely, so only the previous state's stop logic runs.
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
        if (type == SchedulingType.NEXT) {
            StateActions.runNext(this);
        } else {
            StateController.scheduleWithGuard(type);
        }
    }

    @Override
    public void seekTo(int position) {
        previous.seekTo(position);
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
        return StateMachineContext.STATE_COMPLETE;
    }
}
