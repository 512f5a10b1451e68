package com.ximalaya.ting.kid.playerservice.internal.player.state;

import com.ximalaya.ting.kid.baseutils.Checks;
import com.ximalaya.ting.kid.playerservice.internal.camera.MediaCamera;
import com.ximalaya.ting.kid.playerservice.internal.player.StateMachineContext;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

/**
 * Static transition helpers that the states call to replace the context's current state. Guarded
 * variants first pass through a StoppingState that carries the real transition as an action, and
 * StoppedState runs that action once stopping finishes. Unguarded variants switch directly.
 * install must run, as State.install does, before any helper is used.
 */
class StateController {

    private static StateMachineContext playerContext;

    /**
     * Asks the camera only for FORWARD, NEXT and BACKWARD; a null or any other type, such as a
     * reset, is always allowed.
     */
    private static boolean canFocus(SchedulingType type) {
        MediaCamera camera = playerContext.getCamera();
        if (type == SchedulingType.FORWARD) {
            return camera.canFocusForward();
        } else if (type == SchedulingType.NEXT) {
            return camera.canFocusNext();
        } else if (type == SchedulingType.BACKWARD) {
            return camera.canFocusBackward();
        }

        return true;
    }

    public static void install(StateMachineContext playerContext) {
        StateController.playerContext = playerContext;
    }

    public static void switchChannel(Channel channel) {
        playerContext.setState(new LoadingChannelState(channel));
    }

    public static void enterIdle() {
        playerContext.setState(new LoadingDataSourcesState());
    }

    /**
     * When the current state is already stopping, the new StoppingState skips the stopping
     * notification. It still calls onStop on that state, whose default posts EVENT_STOPPED
     * straight to the new state.
     */
    private static StoppingState newStoppingState(State.Action action) {
        return new StoppingState(playerContext.getState(), action, !(playerContext.getState() instanceof StoppingState));
    }

    /**
     * Pausing during a resume wraps the state that was being resumed, not the ResumingState
     * itself.
     */
    public static void pauseState(boolean fromUser) {
        State state = playerContext.getState();
        if (state instanceof ResumingState) {
            state = ((ResumingState) state).getPreviousState();
        }

        playerContext.setState(new PausingState(state, fromUser));
    }

    public static void resumeState() {
        playerContext.setState(new PlayingMediaState(playerContext.getChannel(), playerContext.getInitPosition()));
    }

    public static void enterState(final State state) {
        playerContext.setState(new ResumingState(state));
    }

    /**
     * A failed source load retries the current media. Anything else schedules again with a null
     * type, which keeps the camera's current focus.
     */
    public static void reschedule(State state) {
        if (state instanceof SettingSourceState) {
            playerContext.setState(new SettingSourceState(playerContext.getCurrentMedia()));
        } else {
            playerContext.setState(new SchedulingState());
        }
    }

    public static void scheduleFocus(final SchedulingType type) {
        Checks.checkNotNull(type);
        if (!canFocus(type)) {
            return;
        }

        playerContext.setState(new SchedulingState(type));
    }

    /**
     * Checks the move before stopping, so a move the camera cannot make leaves playback untouched;
     * scheduleFocus checks again once stopped.
     */
    public static void scheduleWithGuard(final SchedulingType type) {
        Checks.checkNotNull(type);
        if (!canFocus(type)) {
            return;
        }

        playerContext.setState(newStoppingState(() -> scheduleFocus(type)));
    }

    public static void seekTo(int initPosition) {
        playerContext.getPlayer().seekTo(initPosition);
    }

    public static void setSourceState(final Media media) {
        Checks.checkNotNull(media);
        playerContext.setState(new SettingSourceState(media));
    }

    public static void setSourceWithGuard(final Media media) {
        Checks.checkNotNull(media);
        playerContext.setState(newStoppingState(() -> setSourceState(media)));
    }

    public static void stopCurrent() {
        stopState(playerContext.getState());
    }

    /**
     * 往状态机中传入停止事件。
     */
    public static void stopState(State state) {
        playerContext.setState(new StoppingState(state, null, true));
    }
}
