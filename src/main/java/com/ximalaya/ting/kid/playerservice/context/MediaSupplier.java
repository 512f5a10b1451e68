/*
 * Gives the player everything it needs for one Media: its data sources, which may throw any
 * Throwable, a queue of patches, its duration and a MediaSource. invalid takes no media argument.
 */
package com.ximalaya.ting.kid.playerservice.context;

import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.queue.ItemQueue;
import com.ximalaya.ting.kid.playerservice.source.MediaSource;

public interface MediaSupplier {
    DataSources getDataSources(Media media) throws Throwable;

    ItemQueue getMediaPatches(Media media);

    int getDuration(Media media);

    MediaSource getMediaSource(Media media);

    void invalid();
}
