/*
 * Resolves playback for the records of a course unit and lists the records of one unit. startLoad
 * builds a Track from the requested ConcreteTrack and asks the content service for its play info.
 * It then passes a remote DataSources or an error to onSuccess or onError, along with the caller's
 * latch and result array. getMediaSource lazily builds a single MediaList whose size call blocks
 * on queryUnitDetail and stores the CourseUnit. get turns records of that stored unit into
 * ConcreteTrack entries, so size or init must have succeeded before get is called.
 */
package com.ximalaya.ting.kid.xmplayeradapter.mediasource;

import android.text.TextUtils;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.domain.exception.CopyrightException;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.course.CourseUnit;
import com.ximalaya.ting.kid.domain.model.course.CourseUnitRecord;
import com.ximalaya.ting.kid.domain.model.track.PlayInfo;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.playerservice.context.PlayerLogger;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.source.MediaList;
import com.ximalaya.ting.kid.playerservice.source.MediaSource;
import com.ximalaya.ting.kid.playerservice.source.MediaSourceException;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.xmplayeradapter.convert.PlaybackHelper;
import com.ximalaya.ting.kid.xmplayeradapter.exception.SkippableException;
import com.ximalaya.ting.kid.xmplayeradapter.exception.SourceException;

import java.util.concurrent.CountDownLatch;

public class CourseSupplier extends BaseMediaSource<ConcreteTrack> {
    /**
     * Tag passed to Logger2 when the unit detail query fails.
     */
    private static final String TAG = "a";

    private ServiceLocator service;
    /**
     * Created on the first getMediaSource call and returned unchanged afterwards, so it keeps
     * reading the album, unit and start position of the track passed that first time.
     */
    private MediaList mediaList;

    public CourseSupplier(ServiceLocator service) {
        this.service = service;
    }

    @Override
    protected void startLoad(final ConcreteTrack sourceTrack,
                                   final CountDownLatch latch, final Object[] result) {
        // Only type, album id, track id and video flag are copied, so the play info request sees
        // nothing else of sourceTrack.
        Track track = Track.createBuilder()
                .setType(sourceTrack.getType())
                .setAlbumId(sourceTrack.getAlbumId())
                .setId(sourceTrack.getTrackId())
                .setIsVideo(sourceTrack.isVideo())
                .build();
        // Every branch of this callback ends in exactly one call to onSuccess or onError, and each
        // call gets the same latch and result array that startLoad received.
        service.getContentService().getPlayInfo(track, new TingService.CallbackAdapter<PlayInfo>() {
            @Override
            protected void handleSuccess(PlayInfo result2) {
                // Out-of-sales tracks report a SkippableException, a different type from the
                // SourceException used for a missing path.
                if (result2.isOutOfSales()) {
                    CourseSupplier.this.onError(new SkippableException(), latch, result);
                    return;
                }
                // TextUtils.isEmpty treats both null and "" as having no play path.
                if (TextUtils.isEmpty(result2.dataSource)) {
                    CourseSupplier.this.onError(new SourceException(), latch, result);
                    return;
                }

                try {
                    checkCopyright(service, new ResId(100001, sourceTrack.getAlbumId()));
                } catch (CopyrightException e) {
                    CourseSupplier.this.onError(e, latch, result);
                    return;
                }

                // The caller's track is changed in place: the pre-patch goes into its subtitle and
                // the post-patch into its artist name, before onSuccess runs.
                sourceTrack.setSubtitle(result2.prePatch);
                sourceTrack.setArtistName(result2.postPatch);

                DataSources.Builder builder = DataSources.builder();
                builder.addChannel("asRemote", result2.dataSource);
                CourseSupplier.this.onSuccess(builder.build(), latch, result);
            }

            @Override
            protected void handleError(Throwable t) {
                PlayerLogger.log("CourseSupplier.getDataSource", "trackId:" + sourceTrack.getTrackId());
                CourseSupplier.this.onError(t, latch, result);
            }
        });
    }

    @Override
    public synchronized MediaSource getMediaSource(final ConcreteTrack sourceTrack) {
        if (mediaList == null) {
            mediaList = new MediaList() {
                // Written by each size call: the loaded unit on success, null on failure.
                private CourseUnit courseUnit;

                @Override
                public Media get(long index) throws Throwable {
                    // The index is a zero-based position in the unit's record list, cast to int;
                    // for example, index 0 reads the first record, and an index past the end
                    // throws from List.get.
                    CourseUnitRecord record = courseUnit.getRecordList().get((int) index);
                    ConcreteTrack track = new ConcreteTrack();
                    track.setSource(7);
                    track.setName(record.getTitle());
                    // Start position, type, punch flag and index come from the first requested
                    // track, while title, ids, episode number and video flag come from the record.
                    track.setStartPosition(sourceTrack.getStartPosition());
                    track.setCoverUrl(courseUnit.getAlbumCoverPath());
                    track.setAlbumName(courseUnit.getAlbumTitle());
                    track.setTrackId(record.getRecordId());
                    track.setAlbumId(record.getAlbumId());
                    track.setType(sourceTrack.getType());
                    track.setPunchEnabled(sourceTrack.isPunchEnabled());
                    track.setIndex(sourceTrack.getIndex());
                    track.setEpisodeNo(record.getRecordIndex());
                    track.setUnitId(courseUnit.getId());
                    track.setVideo(record.isVideo());
                    return track;
                }

                @Override
                public long indexOf(Media media) throws MediaSourceException {
                    ConcreteTrack track = (ConcreteTrack) media;
                    // Maps the record index back to a position on the assumption that it is
                    // 1-based and follows list order, so episode 3 gives index 2; a Media that is
                    // not a ConcreteTrack fails the cast.
                    return track.getEpisodeNo() - 1;
                }

                @Override
                public void init() throws Throwable {
                    // Runs the same blocking load as size and discards the count, which leaves
                    // courseUnit set for get.
                    size();
                }

                // Blocks until the unit detail has been loaded; the unit is kept for get().
                @Override
                public long size() throws Throwable {
                    // One-slot holder that gets either the record count or the Throwable from the
                    // callback.
                    final Object[] result = new Object[1];
                    final CountDownLatch latch = new CountDownLatch(1);
                    // The unit is chosen by album id, start position and unit id of the track
                    // passed to the first getMediaSource call.
                    service.getContentService().queryUnitDetail(
                            sourceTrack.getAlbumId(),
                            sourceTrack.getStartPosition(),
                            sourceTrack.getUnitId(),
                            new TingService.CallbackAdapter<CourseUnit>() {
                                @Override
                                protected void handleSuccess(CourseUnit result2) {
                                    courseUnit = result2;
                                    result[0] = result2.getRecordList().size();
                                    latch.countDown();
                                }

                                @Override
                                protected void handleError(Throwable t) {
                                    Logger2.d(TAG, t);
                                    courseUnit = null;
                                    result[0] = t;
                                    latch.countDown();
                                }
                            });
                    try {
                        // await has no timeout, so this thread waits until one of the two
                        // callbacks counts down.
                        latch.await();
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag before rethrowing so that code further up
                        // still sees the interrupt.
                        Thread.currentThread().interrupt();
                        throw e;
                    }
                    if (result[0] instanceof Throwable) {
                        // The callback's error is translated by PlaybackHelper.mapError before it
                        // is thrown to the player.
                        throw PlaybackHelper.mapError((Throwable) result[0]);
                    }
                    // The cast unboxes the Integer stored by handleSuccess; a unit with 12 records
                    // gives a size of 12.
                    return (int) result[0];
                }
            };
        }
        return mediaList;
    }
}
