package com.ximalaya.ting.kid.xmplayeradapter.mediasource;

import android.text.TextUtils;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.domain.model.track.PlayInfo;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.source.MediaList;
import com.ximalaya.ting.kid.playerservice.source.MediaSource;
import com.ximalaya.ting.kid.playerservice.source.MediaSourceException;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.xmplayeradapter.exception.SourceException;

import java.util.concurrent.CountDownLatch;

public class SingleTrackSource extends BaseMediaSource<ConcreteTrack> {

    private static final String LOG_TAG = "l";

    private ServiceLocator service;
    private MediaList mediaList;

    public SingleTrackSource(ServiceLocator service) {
        this.service = service;
    }

    @Override
    protected void startLoad(ConcreteTrack concrete, final CountDownLatch latch, final Object[] outputs) {
        // Unlike the playlist sources, this request includes the record id and leaves out the
        // type.
        Track track = Track.createBuilder()
                .setId(concrete.getTrackId())
                .setRecordId(concrete.getRecordId())
                .setAlbumId(concrete.getAlbumId())
                .build();
        service.getContentService().getPlayInfo(track, new TingService.CallbackAdapter<PlayInfo>() {

            @Override
            protected void handleSuccess(PlayInfo result) {
                // There is no out-of-sale check here: any non-empty data source is played.
                if (TextUtils.isEmpty(result.dataSource)) {
                    SingleTrackSource.this.onError(new SourceException(), latch, outputs);
                } else {
                    SingleTrackSource.this.onSuccess(DataSources.builder().addChannel("asRemote", result.dataSource).build(), latch, outputs);
                }
            }

            @Override
            protected void handleError(Throwable t) {
                Logger2.d(LOG_TAG, t);
                SingleTrackSource.this.onError(t, latch, outputs);
            }
        });
    }

    @Override
    public synchronized MediaSource getMediaSource(final ConcreteTrack concrete) {
        if (mediaList == null) {
            mediaList = new MediaList() {
                @Override
                public void init() {
                }

                @Override
                public long size() {
                    // Always one item at position 0; get ignores its index and indexOf always
                    // answers 0.
                    return 1;
                }

                @Override
                public Media get(long index) throws Throwable {
                    return concrete;
                }

                @Override
                public long indexOf(Media media) throws MediaSourceException {
                    return 0;
                }
            };
        }
        return mediaList;
    }
}
