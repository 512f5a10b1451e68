package com.ximalaya.ting.kid.xmplayeradapter.mediasource;

import android.text.TextUtils;

import com.ximalaya.ting.kid.domain.exception.CopyrightException;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.domain.service.listener.DownloadTrackListenerAdapter;
import com.ximalaya.ting.kid.playerservice.context.PlayerLogger;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.source.MediaSource;
import com.ximalaya.ting.kid.playerservice.source.MediaSourceException;
import com.ximalaya.ting.kid.playerservice.source.MutableMediaList;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.xmplayeradapter.exception.SourceException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class DownloadedTracksSupplier extends BaseMediaSource<ConcreteTrack> {

    private ServiceLocator service;
    private MutableMediaList mediaList;
    /**
     * Filled by addAll after the first completed query; the list methods read it directly.
     */
    private List<ConcreteTrack> tracks;

    public DownloadedTracksSupplier(ServiceLocator service) {
        this.service = service;
        tracks = new ArrayList<>();
    }

    @Override
    protected void startLoad(final ConcreteTrack sourceTrack, final CountDownLatch latch, final Object[] result) {
        try {
            checkCopyright(service, new ResId(100001, sourceTrack.getAlbumId()));
        } catch (CopyrightException e) {
            onError(e, latch, result);
            return;
        }

        // The lookup uses the track id only.
        service.getDownloadTrackService().queryTrackFromDb(sourceTrack.getTrackId(), new DownloadTrackListenerAdapter() {
            @Override
            public void queryTrack(DownloadTrack value) {
                if (value != null) {
                    // A found record with no saved path is reported as a SourceException without
                    // logging.
                    if (TextUtils.isEmpty(value.getSavedFileToSdcardPath())) {
                        onError(new SourceException(), latch, result);
                        return;
                    }
                    DataSources.Builder builder = DataSources.builder();
                    builder.addChannel("local", value.getSavedFileToSdcardPath());
                    DataSources dataSource = builder.build();
                    onSuccess(dataSource, latch, result);
                } else {
                    // Reached when no record exists for the id; the id is logged, then a
                    // SourceException is reported.
                    PlayerLogger.log("DownloadedTracksSupplier.getDataSource", "trackId:" + sourceTrack.getTrackId());
                    onError(new SourceException(), latch, result);
                }
            }
        });
    }

    @Override
    public synchronized MediaSource getMediaSource(final ConcreteTrack sourceTrack) {
        if (mediaList == null) {
            final CountDownLatch latch = new CountDownLatch(1);
            final List<ConcreteTrack> loaded = new ArrayList<>();
            // This query takes no album id, so the list spans every completed download.
            service.getDownloadTrackService().queryCompleteTracks(new DownloadTrackListenerAdapter() {
                @Override
                public void queryTracks(List<DownloadTrack> value) {
                    // Episode numbers count positions across the whole result, so the fifth
                    // download overall is episode 5 even when it is the first of its album.
                    for (int i = 0; i < value.size(); i++) {
                        DownloadTrack value1 = value.get(i);
                        ConcreteTrack track = new ConcreteTrack();
                        track.setEpisodeNo(i + 1);
                        track.setSource(2);
                        track.setDownloaded(true);
                        track.setDuration(value1.getDuration());
                        track.setName(value1.getTitle());
                        track.setAlbumId(value1.getAlbumId());
                        track.setTrackId(value1.getTrackId());
                        track.setSample(value1.isTryOut());
                        track.setType(value1.getType());
                        // Punch flag and index are copied from the requested track onto every
                        // entry.
                        track.setPunchEnabled(sourceTrack.isPunchEnabled());
                        track.setIndex(sourceTrack.getIndex());
                        track.setAlbumName(value1.getAlbumDetail().name);
                        track.setAlbumUid(value1.getAlbumDetail().uid);
                        track.setCoverUrl(value1.getAlbumDetail().coverImageUrl);
                        loaded.add(track);
                    }
                    latch.countDown();
                }
            });
            try {
                // No timeout, and the method's lock on this supplier is held while waiting.
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // On interrupt the flag is restored and null is returned with nothing cached, so
                // callers get a null MediaSource and the next call queries again.
                return null;
            }
            // Appended to the list made in the constructor instead of replacing it; this runs
            // once, because mediaList is set right after.
            tracks.addAll(loaded);
            mediaList = new MutableMediaList() {
                @Override
                public void init() {

                }

                @Override
                public Media get(long index) throws Throwable {
                    try {
                        // Any lookup failure, such as an index past the end, becomes a
                        // MediaSourceException.
                        return tracks.get((int) index);
                    } catch (Exception e) {
                        throw new MediaSourceException();
                    }
                }

                @Override
                public long indexOf(Media media) throws Throwable {
                    // Matching goes through ConcreteTrack's equals; -1 is turned into a
                    // MediaSourceException.
                    long result = tracks.indexOf(media);
                    if (result < 0) {
                        throw new MediaSourceException();
                    }
                    return result;
                }

                @Override
                public long size() {
                    return tracks.size();
                }

                @Override
                public void add(Media media, long index) {

                }

                @Override
                public void add(Media media) {

                }

                @Override
                public void remove(Media media) {

                }

                @Override
                public void clear() {

                }

                @Override
                public void addAll(List medias) {

                }

                @Override
                public void addMediaListObserver(MediaListObserver observer) {

                }

                @Override
                public void removeMediaListObserver(MediaListObserver observer) {

                }
            };
        }
        return mediaList;
    }
}
