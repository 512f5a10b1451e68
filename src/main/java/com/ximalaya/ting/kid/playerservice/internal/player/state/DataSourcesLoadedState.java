/*
 * Holds the data sources that LoadingDataSourcesState fetched. Entering stores them in the shared
 * context and then reports them with the pending media. loadChannel moves on by switching to a
 * channel through StateController, and the remaining controls reuse the guarded controller calls.
 */
package com.ximalaya.ting.kid.playerservice.internal.player.state;

import com.ximalaya.ting.kid.baseutils.Checks;
import com.ximalaya.ting.kid.playerservice.internal.player.StateMachineContext;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

class DataSourcesLoadedState extends State {

    private DataSources dataSources;

    /**
     * A null dataSources fails the check here, so the context is never given null sources by this
     * state.
     */
    public DataSourcesLoadedState(DataSources dataSources) {
        Checks.checkNotNull(dataSources);
        this.dataSources = dataSources;
    }

    @Override
    protected void notifyEntered() {
        context.notifyDataSourcesLoaded(context.getPendingMedia(), context.getDataSources());
    }

    @Override
    public void loadChannel(Channel channel) {
        // This is the step after the sources are known: StateController.switchChannel takes the
        // chosen channel onward.
        StateController.switchChannel(channel);
    }

    @Override
    public void enter() {
        // Stored ahead of super.enter so the context holds the new sources before the entry logic
        // runs. notifyEntered reads them from the context.
        context.setDataSources(dataSources);
        super.enter();
    }

    @Override
    public void pause(boolean autoResume) {
        StateController.pauseState(autoResume);
    }

    @Override
    public void schedule(SchedulingType type) {
        StateController.scheduleWithGuard(type);
    }

    @Override
    public void setSource(Media media) {
        StateController.setSourceWithGuard(media);
    }

    @Override
    public void stop() {
        StateController.stopCurrent();
    }

    @Override
    public int getStateId() {
        return StateMachineContext.STATE_PREPARED;
    }
}
