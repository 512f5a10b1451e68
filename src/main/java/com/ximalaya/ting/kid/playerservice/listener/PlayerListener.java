/*
 * Empty callbacks that cover the player's life cycle: state changes, scheduling, loading data
 * sources and channels, setting the source, preparing, playing patches or the media, pausing and
 * resuming, stopping, errors, video size, completion of one media or of all, and idling. Every
 * method is a no-op, so a subclass overrides only the events it cares about.
 */
package com.ximalaya.ting.kid.playerservice.listener;

import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerError;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;

public class PlayerListener {
    public void onPlayerStateChanged(PlayerState playerState) {

    }

    public void onPrepared(Media media) {

    }

    public void onPreparing(Media media) {

    }

    public void onPlayingPatch(Media media) {

    }

    public void onPlayingMedia(Media media) {

    }

    /**
     * onPausing and onPaused both pass a Barrier. Barrier equality goes by type alone, so compare
     * getType() to tell pauses apart.
     */
    public void onPausing(Media media, Barrier barrier){

    }

    public void onResuming(Media media){

    }

    public void onPaused(Media media, Barrier barrier) {

    }

    public void onResumed(Media media) {

    }

    public void onStopping(Media media) {

    }

    public void onStopped(Media media) {

    }

    public void onError(Media media, PlayerError playerError) {

    }

    public void onAllComplete() {

    }

    public void onComplete(Media media) {

    }

    public void onVideoSizeResolved(Media media, int width, int height) {

    }

    public void onSourceSet(Media media) {

    }

    public void onLoadingDataSources(Media media) {

    }

    public void onDataSourcesLoaded(Media media, DataSources dataSources) {

    }

    public void onSettingSource(Media media) {

    }

    public void onScheduling() {

    }

    public void onScheduled(Media media) {

    }

    public void onLoadingChannel(Media media, Channel channel) {

    }

    public void onChannelLoaded(Media media, Channel channel) {

    }

    public void onIdle(Media media) {

    }
}
