/*
 * Serves one example audio item as a one-entry list. getMediaSource wraps the given media in a new
 * ExampleAudioMediaList on each call. For remote items, init resolves the play path and stores it
 * as the media id's key. getDataSources builds one channel named by the id's label, with the key
 * as path, so a remote item has its resolved path there only after init has run.
 */
package com.ximalaya.ting.kid.xmplayeradapter.mediasource;

import android.text.TextUtils;

import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.track.PlayInfo;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.source.MediaList;
import com.ximalaya.ting.kid.playerservice.source.MediaSource;
import com.ximalaya.ting.kid.xmplayeradapter.media.ExampleAudioMedia;

import java.util.concurrent.CountDownLatch;

public class ExampleAudioSupplier
        extends BaseMediaSource<ExampleAudioMedia> {

    private ServiceLocator service;

    public ExampleAudioSupplier(ServiceLocator service) {
        this.service = service;
    }

    @Override
    protected void startLoad(ExampleAudioMedia media, CountDownLatch latch, Object[] result) {}

    @Override
    public DataSources getDataSources(ExampleAudioMedia media) throws Throwable {
        DataSources.Builder builder = DataSources.builder();
        // The channel name is the id's label and the path is its key, so a local item plays
        // whatever key it already carries.
        builder.addChannel(media.getMediaId().getLabel(), media.getMediaId().getKey());
        return builder.build();
    }

    @Override
    public MediaSource getMediaSource(ExampleAudioMedia media) {
        // A new list is made on each call; nothing is cached between calls.
        return new ExampleAudioMediaList(media);
    }

    private class ExampleAudioMediaList
            implements MediaList<ExampleAudioMedia> {

        private ExampleAudioMedia media;

        public ExampleAudioMediaList(ExampleAudioMedia media) {
            this.media = media;
        }

        @Override
        public ExampleAudioMedia get(long index) throws Throwable {
            // Every index returns the same wrapped media.
            return media;
        }

        @Override
        public long indexOf(ExampleAudioMedia media) throws Throwable {
            // Any media maps to position 0.
            return 0;
        }

        // Remote sources need their play path resolved before playback.
        @Override
        public void init() throws Throwable {
            if ("asRemote".equals(media.getMediaId().getLabel())) {
                // Resolved synchronously on the calling thread; the ResId carries the media id's
                // numeric id, with the other two arguments fixed.
                PlayInfo playInfo = service.getContentService().getPlayInfoSyn(
                        new ResId(0, 0L, media.getMediaId().getNumericId()));
                if (TextUtils.isEmpty(playInfo.dataSource)) {
                    // A missing path throws IllegalArgumentException and leaves the key unchanged.
                    throw new IllegalArgumentException("play path cannot be null");
                }
                // The resolved path is written back onto the media's id as its key, where
                // getDataSources reads it. Other channels keep their path unchanged.
                media.getMediaId().setKey(playInfo.dataSource);
            }
        }

        @Override
        public long size() throws Throwable {
            return 1;
        }
    }
}
