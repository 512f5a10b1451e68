/*
 * Declares the callbacks a player context receives as playback moves through its lifecycle, from
 * scheduling and source setting through preparing, playing, pausing, stopping, completion and
 * errors. StateMachineContext implements it, and each state's notifyEntered calls the matching
 * method. For example, ScheduledState calls notifyScheduled and StoppingState calls
 * notifyStopping.
 */
package com.ximalaya.ting.kid.playerservice.internal.player;

import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerError;

/**
 * 播放器生命周期监听。
 */
public interface PlayerLifecycleDispatcher {

    void notifyPreparing(Media media);

    void notifyPreparingChannel(Media media, Channel channel);

    void notifyChannelPrepared(Media media, Channel channel);

    void notifyPreparingChannelCancel(Media media, Channel channel);

    void notifyPreparingChannelError(Media media, Channel channel, PlayerError error);

    void notifyPrepared(Media media);

    void notifyLoadingDataSources(Media media);

    void notifyDataSourcesLoaded(Media media, DataSources dataSources);

    void notifyLoadingChannel(Media media, Channel channel);

    void notifyChannelLoaded(Media media, Channel channel);


    void notifyPlayingPatch(Media media);
    /**
     * videosize解析结束。
     * @param videoWidth    视频宽度
     * @param videoHeight   视频高度
     */
    void notifyVideoSizeResolved(Media mediaId, int videoWidth, int videoHeight);

    /**
     * 通知正在播放啦。
     */
    void notifyPlayingMedia(Media media);

    void notifySourceSet(Media media);

    void notifySettingSource(Media media);

    /**
     * Takes no media because SchedulingState reports it on entry, before FocusTask has chosen one.
     */
    void notifyScheduling();

    void notifyScheduled(Media media);

    void notifyPausing(Media media, Barrier barriers);

    void notifyPaused(Media media, Barrier barriers);

    void notifyResumed(Media media);

    void notifyResuming(Media media);


    void notifyStopping(Media media);

    void notifyStopped(Media media);

    /**
     * Called by StateMachineContext.setPlaybackProgress with the same position and duration that
     * it stores in its two-element progress array.
     */
    void notifyPlayingProgress(int position, int duration);

    void notifyChannelChanged(Media mediaId, Channel fromChannel, Channel toChannel);

    void notifyComplete(Media mediaId);

    void notifyIdle(Media mediaId);

    void notifyError(Media mediaId, PlayerError error);

    void notifyAllComplete();

    /**
     * Called from setBufferingProgress on every update, including the reset to 0 when
     * ScheduledState is entered.
     */
    void notifyBufferingProgress(int percent);
}
