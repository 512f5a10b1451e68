package com.ximalaya.ting.kid.xmplayeradapter.mediasource;

import android.util.LruCache;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.domain.exception.CopyrightException;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.track.SubscribeTrack;
import com.ximalaya.ting.kid.domain.model.track.SubscribeTracks;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.source.MediaList;
import com.ximalaya.ting.kid.playerservice.source.MediaSource;
import com.ximalaya.ting.kid.playerservice.source.MediaSourceException;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.xmplayeradapter.convert.PlaybackHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class SubscribeMediaSource extends BaseMediaSource<ConcreteTrack> {

    private static final String TAG = "f";

    /**
     * Package-visible so the download listener can request play info.
     */
    ServiceLocator services;

    /**
     * Last track passed to getMediaSource; its punch setting and index are copied onto every
     * loaded track, while page requests do not use its album.
     */
    private ConcreteTrack track;

    /**
     * Every access happens under this object's lock, so a page's puts and the lookup after them
     * stay together.
     */
    private LruCache<Long, Media> cache;
    /**
     * Built once and reused; the cache, not the list, is reset when the track's album changes.
     */
    private MediaList mediaList;

    public SubscribeMediaSource(ServiceLocator services) {
        this.services = services;
        cache = new LruCache<>(200);
    }

    /**
     * Example: position 25 requests page 25 / 20 + 1 = 2 with 20 records; each record is cached
     * under its record number minus one, so position 25 is found only if some record has number
     * 26. The caller waits on the latch, so this must not run on the thread that delivers the
     * callback.
     */
    private Media loadMedia(final long position) throws Throwable {
        final Object[] results = new Object[1];
        final CountDownLatch latch = new CountDownLatch(1);
        services.getContentService().querySubscribeRecordsByPage((int) (position / 20 + 1), 20,
                new TingService.CallbackAdapter<SubscribeTracks>() {
                    @Override
                    protected void handleSuccess(SubscribeTracks value) {
                        List<ConcreteTrack> tracks = toTracks(track, value);
                        synchronized (SubscribeMediaSource.this) {
                            for (ConcreteTrack track : tracks) {
                                cache.put((long) (track.getEpisodeNo() - 1), track);
                            }
                            Media media = cache.get(position);
                            if (media == null) {
                                // A page without the requested key yields a MediaSourceException
                                // rather than null.
                                results[0] = new MediaSourceException();
                            } else {
                                results[0] = media;
                            }
                            latch.countDown();
                        }
                    }

                    @Override
                    protected void handleError(Throwable e) {
                        Logger2.d(TAG, e);
                        results[0] = e;
                        latch.countDown();
                    }
                });

        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag before rethrowing.
            Thread.currentThread().interrupt();
            throw e;
        }

        if (results[0] instanceof Throwable) {
            throw PlaybackHelper.mapError((Throwable) results[0]);
        }
        return (Media) results[0];
    }

    /**
     * Unlike the album source, every field except punch setting and index comes from the
     * subscription record, and every track is tagged with source 6 and the page's total size.
     */
    private List<ConcreteTrack> toTracks(ConcreteTrack concreteTrack, SubscribeTracks value) {
        List<ConcreteTrack> tracks = new ArrayList<>();
        for (SubscribeTrack subscribeTrack : value.getContent()) {
            ConcreteTrack track = new ConcreteTrack();
            track.setAlbumUid(subscribeTrack.getAlbumUid());
            track.setEpisodeNo(subscribeTrack.getRecordNo());
            track.setAlbumName(subscribeTrack.getTitle());
            track.setSource(6);
            track.setDuration(subscribeTrack.getRecordDuration());
            track.setTotal(value.getTotalSize());
            track.setRecordId(subscribeTrack.getRecordId());
            track.setPunchEnabled(concreteTrack.isPunchEnabled());
            track.setIndex(concreteTrack.getIndex());
            track.setName(subscribeTrack.getRecordTitle());
            track.setAlbumId(subscribeTrack.getAlbumId());
            track.setTrackId(subscribeTrack.getTrackId());
            track.setCoverUrl(subscribeTrack.getCoverPath());
            track.setType(subscribeTrack.getRecordVipType());
            track.setSample(subscribeTrack.getRecordIsTryOut());
            tracks.add(track);
        }
        return tracks;
    }

    @Override
    protected void startLoad(ConcreteTrack media, final CountDownLatch latch, final Object[] results) {
        final Track track = Track.createBuilder()
                .setType(media.getType())
                .setAlbumId(media.getAlbumId())
                .setId(media.getTrackId())
                .build();
        try {
            checkCopyright(services, new ResId(100001, media.getAlbumId()));
        } catch (CopyrightException e) {
            onError(e, latch, results);
            return;
        }
        services.getDownloadTrackService().queryTrackFromDb(media.getTrackId(),
                new SubscribeDownloadQueryListener(this, media, latch, results, track));
    }

    @Override
    public synchronized MediaSource getMediaSource(ConcreteTrack track) {
        // The cache is emptied when the album uid or id differs from the previous track's, even
        // though the record query itself takes no album.
        if (this.track == null ||
                track.getAlbumUid() != this.track.getAlbumUid() ||
                track.getAlbumId() != this.track.getAlbumId()) {
            cache.evictAll();
            this.track = track;
        }
        if (mediaList == null) {
            mediaList = new MediaList<Media>() {
                @Override
                public Media get(long index) throws Throwable {
                    synchronized (SubscribeMediaSource.this) {
                        Media media = cache.get(index);
                        if (media != null) {
                            return media;
                        }
                    }
                    return loadMedia(index);
                }

                @Override
                public long indexOf(Media media) throws MediaSourceException {
                    // There is no id search here, unlike the album list: the index is always the
                    // episode number minus one, so a track with episode 0 gives -1.
                    return ((ConcreteTrack) media).getEpisodeNo() - 1;
                }

                @Override
                public void init() throws Throwable {
                    size();
                }

                @Override
                public long size() throws Throwable {
                    final Object[] results = new Object[1];
                    final CountDownLatch latch = new CountDownLatch(1);
                    // Requesting one record is enough, since only the total is read; unlike the
                    // album size query, errors here are not logged.
                    services.getContentService().querySubscribeRecordsByPage(1, 1,
                            new TingService.CallbackAdapter<SubscribeTracks>() {
                                @Override
                                protected void handleError(Throwable e) {
                                    results[0] = e;
                                    latch.countDown();
                                }

                                @Override
                                protected void handleSuccess(SubscribeTracks value) {
                                    results[0] = value.getTotalSize();
                                    latch.countDown();
                                }
                            });
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw e;
                    }
                    if (results[0] instanceof Throwable) {
                        throw PlaybackHelper.mapError((Throwable) results[0]);
                    }
                    return (Integer) results[0];
                }
            };
        }
        return mediaList;
    }
}
