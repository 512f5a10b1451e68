/*
 * Fetches the data sources for the pending media. DataSourcesLoadTask asks the context's supplier
 * for them in doInBackground and posts the result as EVENT_DATA_SOURCES_LOADED. handleEvent then
 * turns that result into DataSourcesLoadedState. A Throwable from the supplier surfaces through
 * LoadingTask.onError as EVENT_ERROR and ends in ErrorState, which keeps this state for retry.
 */
package com.ximalaya.ting.kid.playerservice.internal.player.state;

import com.ximalaya.ting.kid.playerservice.internal.player.StateMachineContext;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

class LoadingDataSourcesState extends LoadingState {

    public LoadingDataSourcesState() {
        setTask(new DataSourcesLoadTask());
    }

    @Override
    protected void notifyEntered() {
        context.notifyLoadingDataSources(context.getPendingMedia());
    }

    @Override
    protected void handleEvent(int eventId, Object data) {
        if (eventId == EVENT_DATA_SOURCES_LOADED) {
            // The event data is the DataSources object the supplier returned;
            // DataSourcesLoadedState rejects a null value in its constructor.
            context.setState(new DataSourcesLoadedState((DataSources) data));
        } else if (eventId == EVENT_ERROR) {
            context.setState(new ErrorState(this, (Throwable) data));
        }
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
        return StateMachineContext.STATE_PREPARING;
    }

    class DataSourcesLoadTask extends LoadingTask<DataSources> {

        @Override
        protected DataSources doInBackground(Media media) throws Throwable {
            // A Throwable from the supplier reaches onError, which logs it and posts EVENT_ERROR
            // with the error as data.
            return context.getSupplier().getDataSources(media);
        }

        @Override
        protected void onSuccess(DataSources dataSources) {
            postEventWithData(EVENT_DATA_SOURCES_LOADED, dataSources);
        }
    }
}
