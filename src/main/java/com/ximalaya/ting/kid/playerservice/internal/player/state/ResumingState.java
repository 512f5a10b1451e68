/*
 * A loading state entered while a resume is in progress, holding the state that was active before.
 * The previous state's pause, resume and stop hooks run in its place, and entering calls the
 * resume hook at once. Events then decide the next step: a resumed event moves to a ResumedState
 * and an error moves to an ErrorState, both wrapping the same previous state, while a prepared
 * event runs the resume action for it. Any other event is ignored.
 */
package com.ximalaya.ting.kid.playerservice.internal.player.state;

import com.ximalaya.ting.kid.playerservice.internal.player.StateMachineContext;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

class ResumingState extends LoadingState {

    /**
     * Kept so that both following states, resumed and error, can go back to or report on the state
     * before the resume.
     */
    private State previousState;

    public ResumingState(State previousState) {
        this.previousState = previousState;
    }

    public State getPreviousState() {
        return previousState;
    }

    @Override
    protected void notifyEntered() {
        context.notifyResuming(context.getPendingMedia());
    }

    @Override
    protected void handleEvent(int what, Object param) {
        if (what == EVENT_RESUMED) {
            context.setState(new ResumedState(previousState));
        } else if (what == EVENT_ERROR) {
            // The event parameter is cast without a check, so an error event must carry a
            // Throwable (or null); any other type throws ClassCastException.
            context.setState(new ErrorState(previousState, (Throwable) param));
        } else if (what == EVENT_PREPARED) {
            // The state does not change here; the resume action for the previous state runs, and
            // the move on to ResumedState waits for a later EVENT_RESUMED.
            StateActions.runResume(previousState);
        }
    }

    @Override
    protected void onPause() {
        previousState.onPause();
    }

    @Override
    protected void onResume() {
        previousState.onResume();
    }

    @Override
    public void enter() {
        super.enter();
        // Calling onResume after super.enter() forwards to the previous state's resume hook, so
        // the actual resume starts as soon as this state is entered.
        onResume();
    }

    @Override
    protected void onStop() {
        previousState.onStop();
    }

    @Override
    public int getStateId() {
        return StateMachineContext.STATE_LOADING_CHANNEL;
    }

    @Override
    public void stop() {
        StateController.stopCurrent();
    }

    @Override
    public void schedule(SchedulingType schedulingType) {
        StateController.scheduleWithGuard(schedulingType);
    }

    @Override
    public void seekTo(int position) {
        context.setInitPosition(position);
    }

    @Override
    public void pause(boolean isHardPause) {
        StateController.pauseState(isHardPause);
    }

    @Override
    public void setSource(Media media) {
        StateController.setSourceWithGuard(media);
    }
}
