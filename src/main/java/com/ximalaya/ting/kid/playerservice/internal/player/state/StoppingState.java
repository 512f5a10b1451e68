package com.ximalaya.ting.kid.playerservice.internal.player.state;

import com.ximalaya.ting.kid.playerservice.internal.player.StateMachineContext;
import com.ximalaya.ting.kid.playerservice.model.Media;

/**
 * Waits for the state it replaced to stop, then moves to StoppedState carrying the queued action.
 * On EVENT_ERROR it moves instead to ErrorState with that previous state.
 */
class StoppingState extends LoadingState {

    private State previousState;

    private boolean notifyOnEnter;

    private Action action;

    public StoppingState(State state, Action action, boolean notifyOnEnter) {
        this.previousState = state;
        this.notifyOnEnter = notifyOnEnter;
        this.action = action;
    }

    @Override
    protected void notifyEntered() {
        if (notifyOnEnter) {
            context.notifyStopping(context.getPendingMedia());
        }
    }

    @Override
    protected void handleEvent(int event, Object obj) {
        if (event == EVENT_STOPPED) {
            context.setState(new StoppedState(action));
        } else if (event == EVENT_ERROR) {
            context.setState(new ErrorState(previousState, (Throwable) obj));
        }
    }

    /**
     * Any stopping notification comes first; then the init position is reset to 0 and the previous
     * state is asked to stop. With the default onStop, EVENT_STOPPED reaches this state during
     * enter.
     */
    @Override
    public void enter() {
        super.enter();
        context.setInitPosition(0);
        previousState.onStop();
    }

    @Override
    public void setSource(Media media) {
        // A new source during stopping starts a fresh guarded stop, whose notification is skipped
        // because this state is already stopping.
        StateController.setSourceWithGuard(media);
    }

    @Override
    public int getStateId() {
        return StateMachineContext.STATE_STOPPING;
    }
}
