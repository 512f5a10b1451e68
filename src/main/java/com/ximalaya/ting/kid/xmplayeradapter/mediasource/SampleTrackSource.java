package com.ximalaya.ting.kid.xmplayeradapter.mediasource;

import android.util.LruCache;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.domain.exception.CopyrightException;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.domain.model.track.Tracks;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.domain.service.page.AlbumTrackPage;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.source.MediaList;
import com.ximalaya.ting.kid.playerservice.source.MediaSource;
import com.ximalaya.ting.kid.playerservice.source.MediaSourceException;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.xmplayeradapter.convert.PlaybackHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class SampleTrackSource extends BaseMediaSource<ConcreteTrack> {

    private static final String LOG_TAG = "k";
    private MediaList mediaList;
    /**
     * Package-visible so SampleTrackQueryListener can reach the content service for play-info
     * requests.
     */
    ServiceLocator service;
    /**
     * Holds up to 200 tracks keyed by zero-based position (episode number - 1); cleared when
     * getMediaSource sees a different album.
     */
    private LruCache<Long, Media> mediaCache;
    /**
     * Album reference for every page request, and the source of the album uid, name, cover, punch
     * flag and index copied into built tracks.
     */
    private ConcreteTrack currentTrack;

    public SampleTrackSource(ServiceLocator service) {
        this.service = service;
        mediaCache = new LruCache<>(200);
    }

    /**
     * Turns one page of Track records into ConcreteTracks. Per-track fields come from the page
     * item and album-wide fields from the given track; each track is marked as a sample and
     * carries the page's total count.
     */
    private List<ConcreteTrack> buildSampleTracks(ConcreteTrack track, Tracks tracks) {
        List<ConcreteTrack> sampleTracks = new ArrayList<>();
        for (Track item : tracks.tracks) {
            ConcreteTrack tryoutsTrack = new ConcreteTrack();
            tryoutsTrack.setAlbumUid(track.getAlbumUid());
            tryoutsTrack.setEpisodeNo(item.episodeNo);
            tryoutsTrack.setAlbumName(track.getAlbumName());
            tryoutsTrack.setSource(3);
            tryoutsTrack.setDuration(item.duration);
            tryoutsTrack.setTotal(tracks.total);
            tryoutsTrack.setSource(3);
            tryoutsTrack.setPunchEnabled(track.isPunchEnabled());
            tryoutsTrack.setIndex(track.getIndex());
            tryoutsTrack.setName(item.name);
            tryoutsTrack.setAlbumId(item.albumId);
            tryoutsTrack.setTrackId(item.id);
            tryoutsTrack.setCoverUrl(track.getCoverUrl());
            tryoutsTrack.setType(item.type);
            tryoutsTrack.setSample(true);
            tryoutsTrack.setRecordId(item.recordId);
            sampleTracks.add(tryoutsTrack);
        }
        return sampleTracks;
    }

    @Override
    protected void startLoad(ConcreteTrack concrete, CountDownLatch latch, Object[] output) {
        // Only type, album id and track id are carried into the play-info request.
        Track track = Track.createBuilder().setType(concrete.getType()).setAlbumId(concrete.getAlbumId()).setId(concrete.getTrackId()).build();
        try {
            checkCopyright(service, new ResId(100001, concrete.getAlbumId()));
        } catch (CopyrightException e) {
            onError(e, latch, output);
            return;
        }
        service.getDownloadTrackService().queryTrackFromDb(concrete.getTrackId(), new SampleTrackQueryListener(this, concrete, latch, output, track));
    }

    /**
     * Fetches the page that holds index, caches every track on it and returns the one at index.
     * The calling thread blocks until the service callback counts the latch down. Example: index
     * 45 asks for page (45 / 20) + 1 = 3, with 20 tracks per page.
     */
    private Media loadSampleMedia(final long index) throws Throwable {
        final Object[] results = new Object[1];
        final CountDownLatch latch = new CountDownLatch(1);
        // pages of 20 tracks, page numbers start at 1
        AlbumTrackPage page = new AlbumTrackPage(currentTrack.getAlbumId(), currentTrack.getAlbumUid(), (int) ((index / 20) + 1), 20, true);
        service.getContentService().getSampleTracks(page, new TingService.CallbackAdapter<Tracks>() {

            @Override
            protected void handleSuccess(Tracks result) {
                List<ConcreteTrack> concreteTracks = buildSampleTracks(currentTrack, result);
                synchronized (SampleTrackSource.this) {
                    for (ConcreteTrack tracks : concreteTracks) {
                        // Keys follow episode numbers, not the offset within the page, so the
                        // track returned is the one whose episode number is index + 1. If the page
                        // holds no such track, the caller gets MediaSourceException.
                        mediaCache.put((long) (tracks.getEpisodeNo() - 1), tracks);
                    }
                    Media media = mediaCache.get(index);
                    if (media == null) {
                        results[0] = new MediaSourceException();
                    } else {
                        results[0] = media;
                    }
                    latch.countDown();
                }
            }

            @Override
            protected void handleError(Throwable throwable) {
                Logger2.d(LOG_TAG, throwable);
                // Service errors travel back through the result slot and are mapped by
                // PlaybackHelper after await returns.
                results[0] = throwable;
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag before rethrowing, so callers further up can still see
            // the interruption.
            Thread.currentThread().interrupt();
            throw e;
        }
        if (results[0] instanceof Throwable) {
            Throwable throwable = (Throwable) results[0];
            throw PlaybackHelper.mapError(throwable);
        }
        return (Media) results[0];
    }

    @Override
    public MediaSource getMediaSource(ConcreteTrack concrete) {
        // A different album, by uid or id, invalidates every cached position; the first call only
        // sets currentTrack.
        if (currentTrack == null || concrete.getAlbumUid() != currentTrack.getAlbumUid() || concrete.getAlbumId() != currentTrack.getAlbumId()) {
            mediaCache.evictAll();
            currentTrack = concrete;
        }
        // The list is created once but reads currentTrack on every call, so after an album switch
        // it serves the new album.
        if (mediaList == null) {
            mediaList = new MediaList() {
                @Override
                public void init() throws Throwable {
                    // Only warms up by querying the total; the value is discarded.
                    size();
                }

                @Override
                public long size() throws Throwable {
                    final Object[] results = new Object[1];
                    final CountDownLatch latch = new CountDownLatch(1);
                    // Requests page 1 with size 1 just to read the total count from the reply.
                    AlbumTrackPage page = new AlbumTrackPage(currentTrack.getAlbumId(), currentTrack.getAlbumUid(), 1, 1, true);
                    service.getContentService().getSampleTracks(page, new TingService.CallbackAdapter<Tracks>() {
                        @Override
                        protected void handleSuccess(Tracks result) {
                            results[0] = result.total;
                            latch.countDown();
                        }

                        @Override
                        protected void handleError(Throwable throwable) {
                            Logger2.d(LOG_TAG, throwable);
                            results[0] = throwable;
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
                        Throwable throwable = (Throwable) results[0];
                        throw PlaybackHelper.mapError(throwable);
                    }
                    // Returns the total reported by the service, not the number of tracks fetched.
                    return (int) results[0];
                }

                @Override
                public Media get(long index) throws Throwable {
                    synchronized (SampleTrackSource.this) {
                        // A cache hit returns without a request. The lock is released before
                        // loadSampleMedia, so the blocking fetch does not hold it.
                        Media media = mediaCache.get(index);
                        if (media != null) {
                            return media;
                        }
                    }
                    return loadSampleMedia(index);
                }

                @Override
                public long indexOf(Media media) throws MediaSourceException {
                    // Inverse of the cache key: episode number 1 maps to position 0.
                    return ((ConcreteTrack) media).getEpisodeNo() - 1;
                }
            };
        }
        return mediaList;
    }
}
