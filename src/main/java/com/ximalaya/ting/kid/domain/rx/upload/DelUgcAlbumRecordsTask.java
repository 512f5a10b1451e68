/*
 * Passes an album id and a list of track ids to delUgcAlbumRecords and yields the Boolean it
 * returns. Both values are set with void setters before the task runs.
 */
package com.ximalaya.ting.kid.domain.rx.upload;

import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.rx.recommend.ContentUseCase;
import com.ximalaya.ting.kid.domain.service.ContentService;

import java.util.List;

public class DelUgcAlbumRecordsTask extends ContentUseCase<Boolean> {
    private long albumId;
    /**
     * Null until setTrackIds is called. The list reference given to the setter is the one handed
     * to the service.
     */
    private List<Long> trackIds;

    public DelUgcAlbumRecordsTask(ContentService contentService, WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider) {
        super(contentService, workExecutorProvider, resultSchedulerProvider);
    }

    @Override
    protected Boolean compute() throws Throwable {
        return contentService.delUgcAlbumRecords(albumId, trackIds);
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setTrackIds(List<Long> trackIds) {
        this.trackIds = trackIds;
    }
}
