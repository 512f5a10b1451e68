/*
 * Pages through albums that match a tag name and tag category through the content service. Its
 * setters configure the query before execute, and they return void, so unlike the other use cases
 * here they cannot be chained.
 */
package com.ximalaya.ting.kid.domain.rx.recommend;

import com.ximalaya.ting.kid.domain.model.common.paging.PagingData;
import com.ximalaya.ting.kid.domain.model.common.paging.PagingRequest;
import com.ximalaya.ting.kid.domain.model.search.TagAlbum;
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.service.ContentService;

public class TagAlbumsUseCase extends ContentUseCase<PagingData<TagAlbum>> {
    private String tagCategory;
    private String tagName;
    private PagingRequest pagingRequest = new PagingRequest();

    public TagAlbumsUseCase(ContentService contentService, WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider) {
        super(contentService, workExecutorProvider, resultSchedulerProvider);
    }

    @Override
    protected PagingData<TagAlbum> compute() throws Throwable {
        // The sort argument is always "asc", and the service receives tagName before tagCategory.
        return contentService.queryAlbumsByTag(tagName, tagCategory, "asc", pagingRequest);
    }

    /**
     * Exposes the live request that compute reads, so changing it changes the page fetched on the
     * next run.
     */
    public PagingRequest getPagingRequest() {
        return pagingRequest;
    }

    public void setTagCategory(String tagCategory) {
        this.tagCategory = tagCategory;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setPagingRequest(PagingRequest pagingRequest) {
        this.pagingRequest = pagingRequest;
    }
}
