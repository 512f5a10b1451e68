/*
 * Holds the state machine's shared data and current State, and lets subclasses supply the player,
 * camera, executor and other collaborators through abstract getters. Construction installs this
 * object into State, which also installs StateController and enters IdleState, so the machine has
 * a current state once constructed. States read and write the media, channel, data sources,
 * positions and progress here, and they change state by calling setState, which enters the new
 * state. Progress setters forward each update to the lifecycle callbacks this class inherits from
 * PlayerLifecycleDispatcher.
 */
package com.ximalaya.ting.kid.playerservice.internal.player;

import android.os.Handler;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.context.MediaPlayer;
import com.ximalaya.ting.kid.playerservice.context.MediaSupplier;
import com.ximalaya.ting.kid.playerservice.internal.barrier.BarrierManager;
import com.ximalaya.ting.kid.playerservice.internal.camera.MediaCamera;
import com.ximalaya.ting.kid.playerservice.internal.player.state.State;
import com.ximalaya.ting.kid.playerservice.internal.remote.RemoteControlHub;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.playerservice.model.queue.ItemQueue;

import java.util.concurrent.Executor;

/**
 * 将状态机需要传递的参数囊括于此。
 */
public abstract class StateMachineContext implements PlayerLifecycleDispatcher {

    private static final String TAG = StateMachineContext.class.getSimpleName();

    /**
     * Shared counter for the state ids below. Static initializers run in source order, so
     * STATE_IDLE is 1, STATE_SETTING_SOURCE 2, STATE_SOURCE_SET 3 and so on up to STATE_RETRYING
     * 22; inserting a constant shifts every id after it.
     */
    private static int constantCounter = 1;

    public static final int STATE_IDLE = constantCounter;

    public static final int STATE_SETTING_SOURCE = ++constantCounter;

    public static final int STATE_SOURCE_SET = ++constantCounter;

    public static final int STATE_SCHEDULING = ++constantCounter;

    public static final int STATE_SCHEDULED = ++constantCounter;

    public static final int STATE_PREPARING = ++constantCounter;

    public static final int STATE_PREPARED = ++constantCounter;

    public static final int STATE_PLAYING = ++constantCounter;

    public static final int STATE_PAUSING = ++constantCounter;

    public static final int STATE_PAUSED = ++constantCounter;

    public static final int STATE_RESUMING = ++constantCounter;

    public static final int STATE_RESUMED = ++constantCounter;

    public static final int STATE_ERROR = ++constantCounter;

    public static final int STATE_COMPLETE = ++constantCounter;

    public static final int STATE_SWITCHING_CHANNEL = ++constantCounter;

    public static final int STATE_LOADING_CHANNEL = ++constantCounter;

    public static final int STATE_LOADING_DATA_SOURCES = ++constantCounter;

    public static final int STATE_STOPPING = ++constantCounter;

    public static final int STATE_STOPPED = ++constantCounter;

    public static final int STATE_SEEKING = ++constantCounter;

    public static final int STATE_BUFFERING = ++constantCounter;

    public static final int STATE_RETRYING = ++constantCounter;

    /**
     * 当前音频
     */
    private Media currentMedia;

    private Channel channel;

    private DataSources dataSources;

    private int initPosition;

    private ItemQueue playerConfig;

    /**
     * Media produced by scheduling: ScheduledState sets it, SchedulingState clears it, and
     * State.accept passes it to background tasks while stop notifications report it.
     */
    private Media pendingMedia;

    private int bufferingProgress = 0;

    private State state;

    private PlayerState playerState;

    /**
     * Index 0 holds the last reported position and index 1 the duration; getPlaybackProgress
     * returns this same array, not a copy.
     */
    private int[] playbackProgress = new int[2];

    /**
     * Wraps the state's numeric id, one of the STATE_ constants, in a new PlayerState.
     */
    public static PlayerState toPlayerState(State state) {
        return new PlayerState(state.getStateId());
    }

    /**
     * Installing here makes this the shared context for every State and enters IdleState before
     * the constructor returns.
     */
    StateMachineContext() {
        State.install(this);
    }

    public StateMachineContext setCurrentMedia(Media setCurrentMedia) {
        this.currentMedia = setCurrentMedia;

        return this;
    }

    /**
     * The field is assigned before enter runs because State.postEventWithData routes events to
     * getState(). Events posted, or further transitions made, during enter therefore reach the new
     * state. The log line is skipped only for the very first state.
     */
    public StateMachineContext setState(State state) {
        if (this.state != null) {
            Logger2.debug(TAG, "set state from: " + this.state + " to: " + state);
        }
        this.state = state;
        this.playerState = toPlayerState(state);
        state.enter();

        return this;
    }

    public Channel getChannel() {
        return channel;
    }

    public DataSources getDataSources() {
        return dataSources;
    }

    public int getInitPosition() {
        return initPosition;
    }

    public Media getPendingMedia() {
        return pendingMedia;
    }

    public int getBufferingProgress() {
        return bufferingProgress;
    }

    public ItemQueue getPlayerConfig() {
        return playerConfig;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public int[] getPlaybackProgress() {
        return playbackProgress;
    }

    public abstract BarrierManager getFocusController();

    public abstract Handler getHandler();

    public abstract MediaCamera getCamera();

    public abstract void setSource(Media media);

    public abstract Executor getExecutor();

    public abstract MediaPlayer getPlayer();

    public abstract MediaSupplier getSupplier();

    public abstract RemoteControlHub getRemoteService();

    /**
     * @param media  需加载资源的音频;
     */
    public abstract void loadMedia(Media media) throws Throwable;

    public Media getCurrentMedia() {
        return currentMedia;
    }

    public State getState() {
        return state;
    }

    public StateMachineContext setChannel(Channel channel) {
        this.channel = channel;

        return this;
    }

    public StateMachineContext setDataSources(DataSources dataSources) {
        this.dataSources = dataSources;

        return this;
    }

    public StateMachineContext setInitPosition(int initPosition) {
        Logger2.debug(TAG, "set init position to:" + initPosition);

        this.initPosition = initPosition;

        return this;
    }

    public StateMachineContext setPendingMedia(Media pendingMedia) {
        this.pendingMedia = pendingMedia;

        return this;
    }

    /**
     * Notifies listeners on every call, even when the value is unchanged.
     */
    public StateMachineContext setBufferingProgress(int bufferingProgress) {
        this.bufferingProgress = bufferingProgress;

        notifyBufferingProgress(bufferingProgress);

        return this;
    }

    public StateMachineContext setPlayerConfig(ItemQueue playerConfig) {
        this.playerConfig = playerConfig;

        return this;
    }

    /**
     * Also copies the position into initPosition, so a later state built from getInitPosition,
     * such as the PlayingMediaState made by StateController.resumeState, starts where progress was
     * last reported.
     */
    public StateMachineContext setPlaybackProgress(int position, int duration) {
        this.playbackProgress[0] = position;
        this.playbackProgress[1] = duration;
        this.initPosition = position;
        notifyPlayingProgress(position, duration);

        return this;
    }
}
