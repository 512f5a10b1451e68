/*
 * Base class of every player state. All states share one static context, set by install, and pass
 * events to whichever state is current. The default action methods only log a rejection, so each
 * subclass overrides just the requests it accepts. Entering a state sends its lifecycle
 * notification and then runs any one-shot action queued by StateActions.
 */
package com.ximalaya.ting.kid.playerservice.internal.player.state;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.context.MediaPlayer;
import com.ximalaya.ting.kid.playerservice.internal.player.StateMachineContext;
import com.ximalaya.ting.kid.playerservice.internal.task.BackgroundTask;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

import java.util.HashMap;
import java.util.Map;

public abstract class State {

    /**
     * Shared by every state instance; it is null until install runs.
     */
    protected static StateMachineContext context;

    /**
     * Starts at 1 and is pre-incremented, so EVENT_MEDIA_SCHEDULED is 2, EVENT_ERROR 13,
     * EVENT_BUFFERING_PROGRESS 16 and EVENT_SWITCHING_CHANNEL_CANCEL 20. Id 1 is left for the name
     * registered as EVENT_SOURCE_SET.
     */
    private static int idCounter = 1;

    /**
     * The order matters: context must be set before IdleState is built, because each state's
     * player field reads context.getPlayer() during construction and would throw
     * NullPointerException on a null context.
     */
    public static void install(StateMachineContext playerContext) {
        context = playerContext;
        StateController.install(playerContext);
        context.setState(new IdleState());
    }

    public static final int EVENT_MEDIA_SCHEDULED = ++idCounter;

    public static final int EVENT_DATA_SOURCES_LOADED = ++idCounter;

    public static final int EVENT_CHANNEL_LOADED = ++idCounter;

    public static final int EVENT_VIDEO_SIZE_RESOLVED = ++idCounter;

    public static final int EVENT_PLAYING = ++idCounter;

    public static final int EVENT_PREPARING = ++idCounter;

    public static final int EVENT_PREPARED = ++idCounter;

    public static final int EVENT_PAUSED = ++idCounter;

    public static final int EVENT_RESUMED = ++idCounter;

    public static final int EVENT_STOPPED = ++idCounter;

    public static final int EVENT_COMPLETE = ++idCounter;

    public static final int EVENT_ERROR = ++idCounter;

    public static final int EVENT_IDLE = ++idCounter;

    public static final int EVENT_PLAYING_PROGRESS = ++idCounter;

    public static final int EVENT_BUFFERING_PROGRESS = ++idCounter;

    /**
     * One-shot work run at the end of enter; the StateActions helpers clear it after it runs.
     */
    protected Action pendingAction;

    public static final int EVENT_SWITCHING_CHANNEL_START = ++idCounter;

    public static final int EVENT_SWITCHING_CHANNEL_COMPLETE = ++idCounter;

    public static final int EVENT_SWITCHING_CHANNEL_ERROR = ++idCounter;

    public static final int EVENT_SWITCHING_CHANNEL_CANCEL = ++idCounter;

    private static final Map<Integer, String> EVENT_NAMES = new HashMap<>();

    public abstract int getStateId();

    static {
        EVENT_NAMES.put(1, "EVENT_SOURCE_SET");
        EVENT_NAMES.put(EVENT_MEDIA_SCHEDULED, "EVENT_MEDIA_SCHEDULED");
        EVENT_NAMES.put(EVENT_DATA_SOURCES_LOADED, "EVENT_DATA_SOURCES_LOADED");
        EVENT_NAMES.put(EVENT_CHANNEL_LOADED, "EVENT_CHANNEL_LOADED");
        EVENT_NAMES.put(EVENT_PREPARING, "EVENT_PREPARING");
        EVENT_NAMES.put(EVENT_PREPARED, "EVENT_PREPARED");
        EVENT_NAMES.put(EVENT_VIDEO_SIZE_RESOLVED, "EVENT_VIDEO_SIZE_RESOLVED");
        EVENT_NAMES.put(EVENT_PLAYING, "EVENT_PLAYING");
        EVENT_NAMES.put(EVENT_PAUSED, "EVENT_PAUSED");
        EVENT_NAMES.put(EVENT_RESUMED, "EVENT_RESUMED");
        EVENT_NAMES.put(EVENT_STOPPED, "EVENT_STOPPED");
        EVENT_NAMES.put(EVENT_COMPLETE, "EVENT_COMPLETE");
        EVENT_NAMES.put(EVENT_ERROR, "EVENT_ERROR");
        EVENT_NAMES.put(EVENT_IDLE, "EVENT_IDLE");
        EVENT_NAMES.put(EVENT_PLAYING_PROGRESS, "EVENT_PLAYING_PROGRESS");
        EVENT_NAMES.put(EVENT_BUFFERING_PROGRESS, "EVENT_BUFFERING_PROGRESS");
        EVENT_NAMES.put(EVENT_SWITCHING_CHANNEL_START, "EVENT_SWITCHING_CHANNEL_START");
        EVENT_NAMES.put(EVENT_SWITCHING_CHANNEL_COMPLETE, "EVENT_SWITCHING_CHANNEL_COMPLETE");
        EVENT_NAMES.put(EVENT_SWITCHING_CHANNEL_ERROR, "EVENT_SWITCHING_CHANNEL_ERROR");
        EVENT_NAMES.put(EVENT_SWITCHING_CHANNEL_CANCEL, "EVENT_SWITCHING_CHANNEL_CANCEL");
    }

    protected final String TAG = "PlayerState-" + this.getClass().getSimpleName();

    protected final String stateName = this.getClass().getSimpleName();

    /**
     * Captured from the shared context when the state is created.
     */
    protected MediaPlayer player = context.getPlayer();

    protected State() {}

    /**
     * Only logs, so a request the current state does not accept is a silent no-op for the caller.
     */
    private void rejectAction(String action) {
        Logger2.info("PlayerState", "can not perform \"" + action + "\" in state \"" + stateName + "\"!");
    }

    /**
     * Runs the task on the context's executor, with the current pending media as its input.
     */
    public void accept(BackgroundTask task) {
        task.execute(context.getExecutor(), context.getPendingMedia());
    }

    public void loadChannel(Channel channel) {
        rejectAction("loadChannel");
    }

    protected abstract void notifyEntered();

    public void loadDataSources() {
        rejectAction("loadDataSources");
    }

    /**
     * Ignores every event unless a subclass overrides it.
     */
    protected void handleEvent(int event, Object obj) {

    }

    /**
     * Posts EVENT_PAUSED to whichever state is current, not necessarily this one.
     */
    protected void onPause() {
        postEvent(EVENT_PAUSED);
    }

    protected void onResume() {
        postEvent(EVENT_RESUMED);
    }

    /**
     * The notification goes out before the pending action, so listeners learn of the new state
     * before any work queued for it runs.
     */
    public void enter() {
        Logger2.debug(TAG, "set state to:" + stateName);

        notifyEntered();

        if (null != pendingAction) {
            pendingAction.execute();
        }
    }

    /**
     * StoppingState.enter calls this on the state it replaced, and the EVENT_STOPPED posted here
     * then reaches the StoppingState, since that is now the current state.
     */
    protected void onStop() {
        postEvent(EVENT_STOPPED);
    }

    public void pause(boolean fromUser) {
        rejectAction("pause");
    }

    public void play() {
        rejectAction("play");
    }

    public void resume() {
        rejectAction("resume");
    }

    public void retry() {
        rejectAction("retry");
    }

    public void schedule(SchedulingType type) {
        rejectAction("schedule");
    }

    public void seekTo(int initPosition) {
        rejectAction("seekTo");
    }

    public void postEvent(int event) {
        postEventWithData(event, null);
    }

    /**
     * Dispatches to context.getState() rather than to this, so an event posted by a replaced state
     * or its task is handled by whichever state is current at that moment.
     */
    public void postEventWithData(int event, Object obj) {
        context.getState().handleEvent(event, obj);
    }

    public void setSource(Media media) {
        rejectAction("setSource");
    }

    public State setAction(Action action) {
        this.pendingAction = action;

        return this;
    }

    /**
     * The hash code tells instances of the same class apart in the transition log.
     */
    @Override
    public String toString() {
        return stateName + "_" + hashCode();
    }

    public void stop() {
        rejectAction("stop");
    }

    public void switchChannel(Channel channel) {
        rejectAction("switchChannel");
    }

    interface Action {

        void execute();
    }
}
