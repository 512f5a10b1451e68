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

public class DownloadedAlbumSupplier extends BaseMediaSource<ConcreteTrack> {

    private ServiceLocator service;
    private MutableMediaList mediaList;
    /**
     * Starts empty and is replaced by the loaded list after a completed wait; the media list reads
     * this field on every call.
     */
    private List<ConcreteTrack> tracks;

    public DownloadedAlbumSupplier(ServiceLocator service) {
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

        service.getDownloadTrackService().queryTrackFromDb(sourceTrack.getTrackId(), new DownloadTrackListenerAdapter() {
            @Override
            public void queryTrack(DownloadTrack value) {
                if (value != null) {
                    // A record without a saved path is also reported as a SourceException, but
                    // without a log line.
                    if (TextUtils.isEmpty(value.getSavedFileToSdcardPath())) {
                        onError(new SourceException(), latch, result);
                        return;
                    }
                    DataSources.Builder builder = DataSources.builder();
                    builder.addChannel("local", value.getSavedFileToSdcardPath());
                    DataSources dataSource = builder.build();
                    onSuccess(dataSource, latch, result);
                } else {
                    // A null record means the track was not found in the download database; its id
                    // is logged before the SourceException.
                    PlayerLogger.log("DownloadedAlbumSupplier.getDataSource", "trackId:" + sourceTrack.getTrackId());
                    onError(new SourceException(), latch, result);
                }
            }
        });
    }

    @Override
    public synchronized MediaSource getMediaSource(ConcreteTrack sourceTrack) {
        if (mediaList == null) {
            final CountDownLatch latch = new CountDownLatch(1);
            final List<ConcreteTrack> loaded = new ArrayList<>();
            // Queried by the album id of the track passed to the first uninterrupted call; later
            // calls return the cached list whatever track they pass.
            service.getDownloadTrackService().queryCompleteTracksFromDb(sourceTrack.getAlbumId(),
                    new DownloadTrackListenerAdapter() {
                        @Override
                        public void queryTracks(List<DownloadTrack> value) {
                            // Episode numbers are 1-based positions in the returned order, so the
                            // third record gets episode 3; album name, album uid, cover, punch
                            // flag and index come from the requested track, not from the records.
                            for (int i = 0; i < value.size(); i++) {
                                DownloadTrack track = value.get(i);
                                ConcreteTrack ct = new ConcreteTrack();
                                ct.setEpisodeNo(i + 1);
                                ct.setSource(1);
                                ct.setDownloaded(true);
                                ct.setDuration(track.getDuration());
                                ct.setName(track.getTitle());
                                ct.setPunchEnabled(sourceTrack.isPunchEnabled());
                                ct.setIndex(sourceTrack.getIndex());
                                ct.setAlbumId(track.getAlbumId());
                                ct.setTrackId(track.getTrackId());
                                ct.setType(track.getType());
                                ct.setSample(track.isTryOut());
                                ct.setAlbumName(sourceTrack.getAlbumName());
                                ct.setAlbumUid(sourceTrack.getAlbumUid());
                                ct.setCoverUrl(sourceTrack.getCoverUrl());
                                loaded.add(ct);
                            }
                            latch.countDown();
                        }
                    }
            );
            boolean interrupted = false;
            try {
                // No timeout, and the synchronized method keeps this supplier's lock while
                // waiting, so other getMediaSource calls block too.
                latch.await();
                // Replaced only after a complete wait, so an interrupted wait leaves tracks as it
                // was.
                tracks = loaded;
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of rethrowing, and the method goes on to
                // return a list.
                Thread.currentThread().interrupt();
                interrupted = true;
            }
            MutableMediaList list = new MutableMediaList() {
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
                    // List.indexOf matches through ConcreteTrack's equals; when nothing matches it
                    // returns -1, which is turned into a MediaSourceException.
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
            // An interrupted call returns a list over the old tracks without caching it, so the
            // next call queries the database again.
            if (interrupted) {
                return list;
            }
            mediaList = list;
        }
        return mediaList;
    }
}
