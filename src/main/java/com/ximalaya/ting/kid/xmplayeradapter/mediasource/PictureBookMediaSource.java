package com.ximalaya.ting.kid.xmplayeradapter.mediasource;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.domain.exception.ResourceException;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.book.PictureBook;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.source.MediaList;
import com.ximalaya.ting.kid.playerservice.source.MediaSource;
import com.ximalaya.ting.kid.xmplayeradapter.exception.PictureBookLoadException;
import com.ximalaya.ting.kid.xmplayeradapter.media.PictureBookMedia;

import java.util.concurrent.CountDownLatch;

public class PictureBookMediaSource extends BaseMediaSource<PictureBookMedia> {

    private ServiceLocator services;

    public PictureBookMediaSource(ServiceLocator services) {
        this.services = services;
    }

    @Override
    protected void startLoad(final PictureBookMedia media, final CountDownLatch latch, final Object[] results) {
        //do nothing
    }

    @Override
    public DataSources getDataSources(PictureBookMedia pictureBookMedia) throws Throwable {
        checkCopyright(services,
                new ResId(100001, pictureBookMedia.getMediaId().getResId2().getGroupId()));
        return DataSources.builder()
                .addChannel("asRemote", pictureBookMedia.getPlayPath())
                .build();
    }

    @Override
    public MediaSource getMediaSource(PictureBookMedia media) {
        // A new list is created on every call, each holding only the given media.
        return new PictureBookMediaList(media);
    }

    private class PictureBookMediaList implements MediaList<PictureBookMedia> {

        private PictureBookMedia media;
        private PictureBook book;

        public PictureBookMediaList(PictureBookMedia media) {
            this.media = media;
        }

        @Override
        public PictureBookMedia get(long index) throws Throwable {
            // Every index returns the same media, matching a size of 1 and an index of 0.
            return media;
        }

        @Override
        public void init() throws Throwable {
            try {
                // Runs synchronously on the caller's thread; the book is attached to the media so
                // later readers of that media see it.
                book = services.getContentService().getPictureBook(media.getMediaId().getResId2());
                media.setPictureBook(book);
            } catch (Throwable e) {
                Logger2.d(logTag, e);
                // ResourceException is rethrown unchanged. Any other failure is reported as
                // PictureBookLoadException.
                if (e instanceof ResourceException) {
                    throw e;
                } else {
                    throw new PictureBookLoadException();
                }
            }
        }

        @Override
        public long indexOf(PictureBookMedia media) throws Throwable {
            return 0;
        }

        @Override
        public long size() throws Throwable {
            return 1;
        }
    }
}
