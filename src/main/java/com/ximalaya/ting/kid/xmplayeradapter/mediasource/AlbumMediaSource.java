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

public class AlbumMediaSource extends BaseMediaSource<ConcreteTrack> {

    private static final String TAG = "h";

    /**
     * Package-visible so the download listener can reach the content service.
     */
    ServiceLocator services;

    /**
     * Track that defines the current album: its album id and uid drive page requests, and its
     * album-level fields are copied onto every loaded track.
     */
    private ConcreteTrack track;

    /**
     * Shared between the list and loadMedia's callback; every access to it happens under this
     * object's lock.
     */
    private LruCache<Long, Media> cache;
    /**
     * Created once and reused for all albums; its methods read the current track field on each
     * call, so a later album switch applies to it too.
     */
    private MediaList mediaList;

    public AlbumMediaSource(ServiceLocator services) {
        this.services = services;
        cache = new LruCache<>(200);
    }

    /**
     * Blocks until the page holding the position arrives. Example: position 45 requests page 45 /
     * 20 + 1 = 3 of size 20; if that page holds episodes 41 to 60, they are cached under keys 40
     * to 59 and key 45 is returned. The caller waits on the latch, so this must not run on the
     * thread that delivers the callback.
     */
    private Media loadMedia(final long position) throws Throwable {
        final Object[] results = new Object[1];
        final CountDownLatch latch = new CountDownLatch(1);
        AlbumTrackPage albumTrackPage = new AlbumTrackPage(track.getAlbumId(),
                track.getAlbumUid(), (int) (position / 20 + 1), 20, true);
        services.getContentService().getTracks(albumTrackPage, new TingService.CallbackAdapter<Tracks>() {
            @Override
            protected void handleSuccess(Tracks value) {
                List<ConcreteTrack> tracks = toTracks(track, value);
                synchronized (AlbumMediaSource.this) {
                    for (ConcreteTrack track : tracks) {
                        cache.put((long) (track.getEpisodeNo() - 1), track);
                    }
                    // When the returned page does not contain the requested position, the waiter
                    // gets a MediaSourceException instead of null.
                    Media media = cache.get(position);
                    if (media == null) {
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
            // The interrupt flag is restored before rethrowing so callers further up still see it.
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw e;
        }

        if (results[0] instanceof Throwable) {
            throw PlaybackHelper.mapError((Throwable) results[0]);
        }
        return (Media) results[0];
    }

    /**
     * Album-wide fields (uid, name, cover, punch setting, index) come from the current track, and
     * per-track fields come from the fetched page; every track gets the page's total.
     */
    private List<ConcreteTrack> toTracks(ConcreteTrack concreteTrack, Tracks value) {
        List<ConcreteTrack> tracks = new ArrayList<>();
        for (Track origin : value.tracks) {
            ConcreteTrack track = new ConcreteTrack();
            track.setAlbumUid(concreteTrack.getAlbumUid());
            track.setEpisodeNo(origin.episodeNo);
            track.setAlbumName(concreteTrack.getAlbumName());
            track.setDuration(origin.duration);
            track.setTotal(value.total);
            track.setRecordId(origin.recordId);
            track.setSequence(origin.playTimes);
            track.setName(origin.name);
            track.setAlbumId(origin.albumId);
            track.setTrackId(origin.id);
            track.setCoverUrl(concreteTrack.getCoverUrl());
            track.setType(origin.type);
            track.setSample(origin.isSample);
            track.setPunchEnabled(concreteTrack.isPunchEnabled());
            track.setIndex(concreteTrack.getIndex());
            tracks.add(track);
        }
        return tracks;
    }

    @Override
    protected void startLoad(ConcreteTrack media, final CountDownLatch latch, final Object[] results) {
        // Only type, album id and track id are set, which is all the play-info request receives.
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
                new AlbumDownloadQueryListener(this, media, latch, results, track));
    }

    @Override
    public synchronized MediaSource getMediaSource(ConcreteTrack track) {
        // A track from a different album, by uid or id, empties the cache, since the cached keys
        // are positions within the previous album.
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
                    synchronized (AlbumMediaSource.this) {
                        Media media = cache.get(index);
                        if (media != null) {
                            return media;
                        }
                    }
                    return loadMedia(index);
                }

                @Override
                public long indexOf(Media media) throws Throwable {
                    ConcreteTrack track = (ConcreteTrack) media;
                    if (track.getEpisodeNo() == 0) {
                        // A track without its episode (as the widget's) is found by its id.
                        for (long i = 0, size = size(); i < size; i++) {
                            if (((ConcreteTrack) get(i)).getTrackId() == track.getTrackId()) {
                                return i;
                            }
                        }
                    }
                    // Example: episode 7 maps to index 6. A zero episode whose id is not found
                    // falls through to here and yields -1.
                    return track.getEpisodeNo() - 1;
                }

                @Override
                public void init() throws Throwable {
                    // init only issues the size request, so an album that cannot be listed
                    // surfaces its error here.
                    size();
                }

                @Override
                public long size() throws Throwable {
                    final Object[] results = new Object[1];
                    final CountDownLatch latch = new CountDownLatch(1);
                    // A page of one item is enough because only the total is read.
                    AlbumTrackPage albumTrackPage = new AlbumTrackPage(AlbumMediaSource.this.track.getAlbumId(),
                            AlbumMediaSource.this.track.getAlbumUid(), 1, 1, true);
                    services.getContentService().getTracks(albumTrackPage, new TingService.CallbackAdapter<Tracks>() {
                        @Override
                        protected void handleError(Throwable e) {
                            Logger2.d(TAG, e);
                            results[0] = e;
                            latch.countDown();
                        }

                        @Override
                        protected void handleSuccess(Tracks value) {
                            results[0] = value.total;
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
                    // The total shares the result slot with a possible Throwable, hence the cast
                    // after the error check.
                    return (Integer) results[0];
                }
            };
        }
        return mediaList;
    }
}
