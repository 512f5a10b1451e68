/*
 * Asks the content service to add tracks, by id, to one album and yields the Boolean that
 * addUgcAlbumRecords returns. Unlike the course tasks, its setters return void, so the album id
 * and track ids are set in separate statements before running.
 */
package com.ximalaya.ting.kid.domain.rx.upload;

import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.rx.recommend.ContentUseCase;
import com.ximalaya.ting.kid.domain.service.ContentService;

import java.util.List;

public class AddUgcAlbumRecordsTask extends ContentUseCase<Boolean> {
    /**
     * Stays 0 until setAlbumId is called, and compute sends whatever it holds.
     */
    private long albumId;
    private List<Long> trackIds;

    public AddUgcAlbumRecordsTask(ContentService contentService, WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider) {
        super(contentService, workExecutorProvider, resultSchedulerProvider);
    }

    @Override
    protected Boolean compute() throws Throwable {
        return contentService.addUgcAlbumRecords(albumId, trackIds);
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setTrackIds(List<Long> trackIds) {
        this.trackIds = trackIds;
    }
}
