/*
 * Fetches the newer recommend album info from the content service. It takes no parameters, so each
 * execute repeats the same request on the work executor, and a null answer reaches the success
 * consumer as null.
 */
package com.ximalaya.ting.kid.domain.rx.recommend;

import com.ximalaya.ting.kid.domain.model.album.NewerRecommendAlbumInfo;
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.service.ContentService;

public class NewerRecommendAlbumUseCase extends ContentUseCase<NewerRecommendAlbumInfo> {
    public NewerRecommendAlbumUseCase(ContentService contentService, WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider) {
        super(contentService, workExecutorProvider, resultSchedulerProvider);
    }

    @Override
    protected NewerRecommendAlbumInfo compute() throws Throwable {
        return contentService.getNewerRecommendAlbumInfo();
    }
}
