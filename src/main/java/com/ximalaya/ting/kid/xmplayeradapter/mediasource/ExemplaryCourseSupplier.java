package com.ximalaya.ting.kid.xmplayeradapter.mediasource;

import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.example.ExampleSubject;
import com.ximalaya.ting.kid.domain.model.example.ExampleUnitItem;
import com.ximalaya.ting.kid.domain.model.track.PlayInfo;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.source.MediaList;
import com.ximalaya.ting.kid.playerservice.source.MediaSource;
import com.ximalaya.ting.kid.xmplayeradapter.media.ExemplaryCourseMedia;

import java.util.concurrent.CountDownLatch;

public class ExemplaryCourseSupplier
        extends BaseMediaSource<ExemplaryCourseMedia> {

    private ServiceLocator service;

    public ExemplaryCourseSupplier(ServiceLocator service) {
        this.service = service;
    }

    @Override
    protected void startLoad(ExemplaryCourseMedia media, CountDownLatch latch, Object[] result) {}

    @Override
    public DataSources getDataSources(ExemplaryCourseMedia media) throws Throwable {
        checkCopyright(service, new ResId(100001, media.getEntryId()));
        return media.getDataSources();
    }

    @Override
    public MediaSource getMediaSource(ExemplaryCourseMedia media) {
        // A new list is made on each call, so every list's init loads the media again.
        return new ExemplaryCourseMediaList(media);
    }

    private class ExemplaryCourseMediaList
            implements MediaList<ExemplaryCourseMedia> {

        private ExemplaryCourseMedia media;

        public ExemplaryCourseMediaList(ExemplaryCourseMedia media) {
            this.media = media;
        }

        @Override
        public ExemplaryCourseMedia get(long index) throws Throwable {
            return media;
        }

        @Override
        public long indexOf(ExemplaryCourseMedia media) throws Throwable {
            return 0;
        }

        // Loads subject, item and play info and fills them into the single media.
        @Override
        public void init() throws Throwable {
            // The subject is looked up by the group id of the media's ResId with a fixed type,
            // while the item is looked up by the ResId itself.
            ExampleSubject subject = service.getContentService().getExampleSubjectInfo(
                    new ResId(5, media.getMediaId().getResId().getGroupId()));
            ExampleUnitItem item = service.getContentService().getExampleItemInfo(media.getMediaId().getResId());
            // Title, cover and video flag come from the item; album name and free flag come from
            // the subject.
            media.setTitle(item.getTitle());
            media.setAlbumName(subject.getTitle());
            media.setCoverUrl(item.getCoverPath());
            media.setVideo(item.isVideo());
            media.setFree(subject.isFree());
            // The calls run in sequence because play info needs the item's record and album ids
            // and the video and free flags read above.
            PlayInfo playInfo = service.getContentService().getPlayInfo(
                    new ResId(100000, item.getRecordId(), item.getAlbumId()),
                    item.isVideo(), subject.isFree());
            DataSources.Builder builder = DataSources.builder();
            // The returned path is stored as the single asRemote channel.
            builder.addChannel("asRemote", playInfo.dataSource);
            media.setDataSources(builder.build());
            media.setDuration((int) playInfo.duration);
            // The track id is the item's record id, the same id used for the play info request.
            media.setTrackId(item.getRecordId());
            // Sign type and category are copied from the subject.
            media.setSignType(subject.getSignType());
            media.setSignCategory(subject.getSignCategory());
        }

        @Override
        public long size() throws Throwable {
            return 1;
        }
    }
}
