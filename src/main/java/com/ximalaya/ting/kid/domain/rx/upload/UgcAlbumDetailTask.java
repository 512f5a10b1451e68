/*
 * Loads the detail of one album by numeric id through queryUgcAlbumDetail and yields it as a
 * FollowAlbum. The id is set with the void setAlbumId before running.
 */
package com.ximalaya.ting.kid.domain.rx.upload;

import com.ximalaya.ting.kid.domain.model.upload.FollowAlbum;
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.rx.recommend.ContentUseCase;
import com.ximalaya.ting.kid.domain.service.ContentService;

public class UgcAlbumDetailTask extends ContentUseCase<FollowAlbum> {
    /**
     * Defaults to 0, which is what compute sends if setAlbumId was never called.
     */
    private long albumId;

    public UgcAlbumDetailTask(ContentService contentService, WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider) {
        super(contentService, workExecutorProvider, resultSchedulerProvider);
    }

    @Override
    protected FollowAlbum compute() throws Throwable {
        return contentService.queryUgcAlbumDetail(albumId);
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }
}
