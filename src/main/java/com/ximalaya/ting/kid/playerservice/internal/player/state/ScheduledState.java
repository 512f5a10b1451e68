package com.ximalaya.ting.kid.playerservice.internal.player.state;

import com.ximalaya.ting.kid.playerservice.internal.player.StateMachineContext;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

/**
 * Holds the media that scheduling chose, publishes it as the pending media and waits for data
 * sources to be loaded. Play-control requests either stop first or just record a position.
 */
class ScheduledState extends State {

    private Media media;

    public ScheduledState(Media media) {
        this.media = media;
    }

    @Override
    protected void notifyEntered() {
        context.notifyScheduled(media);
    }

    /**
     * Moves to LoadingDataSourcesState through StateController.enterIdle.
     */
    @Override
    public void loadDataSources() {
        // 启动数据加载
        StateController.enterIdle();
    }

    /**
     * Per-media data from a previous item is cleared before super.enter, so notifyScheduled and
     * any pending action see a clean context. Progress is reported afterwards, using the kept init
     * position and the supplier's duration for this media.
     */
    public void enter() {
        context.setPendingMedia(media);
        context.setPlayerConfig(null);
        context.setChannel(null);
        context.setDataSources(null);
        context.setBufferingProgress(0);
        super.enter();
        context.setPlaybackProgress(context.getInitPosition(), context.getSupplier().getDuration(media));
    }

    @Override
    public void pause(boolean fromUser) {
        StateController.pauseState(fromUser);
    }

    @Override
    public void schedule(SchedulingType type) {
        StateController.scheduleWithGuard(type);
    }

    @Override
    public void seekTo(int initPosition) {
        context.setInitPosition(initPosition);
    }

    @Override
    public void setSource(Media media) {
        StateController.setSourceWithGuard(media);
    }

    @Override
    public void stop() {
        StateController.stopCurrent();
    }

    public int getStateId() {
        return StateMachineContext.STATE_SCHEDULED;
    }
}
