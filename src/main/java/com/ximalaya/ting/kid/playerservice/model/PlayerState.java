package com.ximalaya.ting.kid.playerservice.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.kid.playerservice.internal.player.StateMachineContext;

import java.io.Serializable;

/**
 * Wraps one of the StateMachineContext state constants. Instances compare by reference, so use the
 * predicates below to test state.
 */
public class PlayerState implements Parcelable, Serializable {

    private int state;
    private static final long serialVersionUID = 1L;

    public static final Creator<PlayerState> CREATOR = new Creator<PlayerState>() {
        @Override
        public PlayerState createFromParcel(Parcel in) {
            return new PlayerState(in);
        }

        @Override
        public PlayerState[] newArray(int size) {
            return new PlayerState[size];
        }
    };

    public static PlayerState PAUSED = new PlayerState(StateMachineContext.STATE_SWITCHING_CHANNEL);
    public static PlayerState STOPPED = new PlayerState(StateMachineContext.STATE_STOPPED);

    /**
     * A new state starts as STATE_IDLE.
     */
    public PlayerState() {
        this(StateMachineContext.STATE_IDLE);
    }

    public PlayerState(int state) {
        this.state = state;
    }

    protected PlayerState(Parcel in) {
        state = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(state);
    }

    /**
     * Any state not in this list counts as active, including STATE_PAUSED and STATE_ERROR.
     */
    public boolean isActive() {
        return state != StateMachineContext.STATE_COMPLETE
                && state != StateMachineContext.STATE_SWITCHING_CHANNEL
                && state != StateMachineContext.STATE_BUFFERING
                && state != StateMachineContext.STATE_RETRYING
                && state != StateMachineContext.STATE_STOPPED
                && state != StateMachineContext.STATE_STOPPING
                && state != StateMachineContext.STATE_IDLE;
    }

    public boolean isRetrying() {
        return state == StateMachineContext.STATE_RETRYING;
    }

    /**
     * This depends on the numeric order of the StateMachineContext constants: every value below
     * STATE_PAUSED counts. Renumbering those constants changes the result.
     */
    public boolean isBeforeReady() {
        return state < StateMachineContext.STATE_PAUSED;
    }

    public boolean isPausing() {
        return state == StateMachineContext.STATE_PAUSING;
    }

    public boolean isSeeking() {
        return state == StateMachineContext.STATE_SEEKING;
    }

    public boolean isPrepared() {
        return state == StateMachineContext.STATE_PREPARED;
    }

    public boolean isBuffering() {
        return state == StateMachineContext.STATE_BUFFERING;
    }

    public boolean isIdle() {
        return state == StateMachineContext.STATE_IDLE;
    }

    public boolean isPlaying() {
        return state == StateMachineContext.STATE_PLAYING;
    }

    public boolean isPreparing() {
        return state == StateMachineContext.STATE_PREPARING;
    }

    public boolean isSwitchingChannel() {
        return state == StateMachineContext.STATE_SWITCHING_CHANNEL;
    }

    public boolean isComplete() {
        return state == StateMachineContext.STATE_COMPLETE;
    }

    /**
     * True for either STATE_PAUSED or STATE_ERROR.
     */
    public boolean isPausedOrError() {
        return state == StateMachineContext.STATE_PAUSED
                || state == StateMachineContext.STATE_ERROR;
    }

    public boolean isPaused() {
        return state == StateMachineContext.STATE_PAUSED;
    }

    public boolean isResumed() {
        return state == StateMachineContext.STATE_RESUMED;
    }

    public boolean isResuming() {
        return state == StateMachineContext.STATE_RESUMING;
    }

    public boolean isLoadingChannel() {
        return state == StateMachineContext.STATE_LOADING_CHANNEL;
    }

    public boolean isScheduled() {
        return state == StateMachineContext.STATE_SCHEDULED;
    }

    public boolean isScheduling() {
        return state == StateMachineContext.STATE_SCHEDULING;
    }

    public boolean isSettingSource() {
        return state == StateMachineContext.STATE_SETTING_SOURCE;
    }

    @Override
    public String toString() {
        return "PlayerState{" +
                "playerState=" + state +
                '}';
    }

    public boolean isSourceSet() {
        return state == StateMachineContext.STATE_SOURCE_SET;
    }

    public boolean isStoppedState() {
        return state == StateMachineContext.STATE_STOPPED;
    }

    public boolean isPausedState(){
        return state == StateMachineContext.STATE_STOPPING;
    }

    /*
     * The checks below go by the state classes, whose getStateId() returns: ErrorState
     * STATE_BUFFERING, CompleteState STATE_SEEKING, AllCompleteState STATE_RETRYING,
     * LoadingDataSourcesState STATE_PREPARING, LoadingChannelState STATE_PLAYING, PlayingMediaState
     * STATE_PAUSED, PlayingPatchState STATE_ERROR, PausingState STATE_COMPLETE, PausedState
     * STATE_SWITCHING_CHANNEL.
     */

    public boolean isError() {
        return state == StateMachineContext.STATE_BUFFERING;
    }

    public boolean isStopped() {
        return state == StateMachineContext.STATE_STOPPED;
    }

    /**
     * Being stopped: the player is letting go of the media.
     */
    public boolean isReleased() {
        return state == StateMachineContext.STATE_STOPPING;
    }

    /**
     * A media or the whole queue has played to its end.
     */
    public boolean isCompleted() {
        return state == StateMachineContext.STATE_SEEKING
                || state == StateMachineContext.STATE_RETRYING;
    }

    /**
     * The queue has played to its end, or playback was stopped.
     */
    public boolean isFinished() {
        return state == StateMachineContext.STATE_RETRYING
                || state == StateMachineContext.STATE_STOPPED;
    }

    /**
     * Loading the data sources or the channel of the pending media.
     */
    public boolean isLoading() {
        return state == StateMachineContext.STATE_PREPARING
                || state == StateMachineContext.STATE_PLAYING;
    }

    /**
     * The media itself is playing.
     */
    public boolean isStarted() {
        return state == StateMachineContext.STATE_PAUSED;
    }

    /**
     * The media or one of its patches is playing.
     */
    public boolean isRunning() {
        return state == StateMachineContext.STATE_PAUSED
                || state == StateMachineContext.STATE_ERROR;
    }

    /**
     * Paused, waiting for resume.
     */
    public boolean isSuspended() {
        return state == StateMachineContext.STATE_SWITCHING_CHANNEL;
    }

    /**
     * A pause is under way (for example a barrier was put).
     */
    public boolean isInterrupted() {
        return state == StateMachineContext.STATE_COMPLETE;
    }
}
