package com.ximalaya.ting.kid.playerservice.internal.player.state;

import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

/**
 * Helpers that queue one operation as a state's pending action, so it runs when that state is
 * entered and then clears itself. They must be applied before the state is passed to setState.
 */
class StateActions {

    public static void runLoadChannel(final State state, final Channel channel) {
        state.setAction(() -> {
            state.loadChannel(channel);
            state.setAction(null);
        });
    }

    public static void runLoadDataSources(final State state) {
        state.setAction(() -> {
            state.loadDataSources();
            state.setAction(null);
        });
    }

    public static void runResume(final State state) {
        // Only PreparingState gets this action, through setAction2; the action posts
        // EVENT_PREPARED and clears itself. For any other state the call does nothing.
        if (state instanceof PreparingState) {
            ((PreparingState) state).setAction2(() -> {
                state.postEvent(State.EVENT_PREPARED);
                ((PreparingState) state).setAction2(null);
            });
        }
    }

    public static void runPlay(final State state) {
        state.setAction(() -> {
            state.play();
            state.setAction(null);
        });
    }

    public static void runNext(final State state) {
        state.setAction(() -> {
            state.schedule(SchedulingType.NEXT);
            state.setAction(null);
        });
    }
}
