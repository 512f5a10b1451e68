/*
 * The minimal PlayingController: it drives the load chain with no network checks, barriers or
 * error handling. Setting a source schedules the next media, and a scheduled media loads its data
 * sources. policyCenter resolves those into a channel, a loaded channel plays, and completion
 * schedules the next media. onStart and onStop do nothing.
 */
package com.ximalaya.ting.kid.xmplayeradapter.policy;

import com.ximalaya.ting.kid.playerservice.context.PlayingController;
import com.ximalaya.ting.kid.playerservice.context.PolicyCenter;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

public class SimplePolicy extends PlayingController {

    private PolicyCenter policyCenter;

    public SimplePolicy(PolicyCenter policyCenter) {
        this.policyCenter = policyCenter;
    }

    @Override
    protected void onStart() {
    }

    @Override
    protected void onStop() {
    }

    @Override
    protected void onChannelLoaded2(Media source, Channel channel) {
        playerHandle.play();
    }

    /**
     * Unlike MobileDataPolicy, this advances after every completion, with no check on the media
     * type and no counters to reset.
     */
    @Override
    public void onComplete2(Media source) {
        playerHandle.schedule(SchedulingType.NEXT);
    }

    @Override
    protected void onDataSourcesLoaded2(Media media, DataSources dataSources) {
        playerHandle.loadChannel(policyCenter.resolve(dataSources));
    }

    @Override
    protected void onScheduled2(Media dataSource) {
        playerHandle.loadDataSources();
    }

    @Override
    protected void onSourceSet2(Media source) {
        playerHandle.schedule(SchedulingType.NEXT);
    }
}
