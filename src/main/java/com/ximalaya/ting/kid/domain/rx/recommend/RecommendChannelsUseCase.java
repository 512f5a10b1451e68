/*
 * Loads the age-grouped course channel list and keeps the first non-empty result in memory, so
 * later runs on the same instance skip the service call.
 */
package com.ximalaya.ting.kid.domain.rx.recommend;

import com.ximalaya.ting.kid.domain.model.column.AgePageView;
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.service.ContentService;

import java.util.List;

/**
 * 获取系列课年龄推荐
 */
public class RecommendChannelsUseCase extends ContentUseCase<List<AgePageView>> {
    private List<AgePageView> channels;

    public RecommendChannelsUseCase(ContentService contentService, WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider) {
        super(contentService, workExecutorProvider, resultSchedulerProvider);
    }

    @Override
    protected List<AgePageView> compute() throws Throwable {
        // A null or empty list counts as not cached, so an empty answer is requested again on the
        // next run.
        if (channels == null || channels.isEmpty()) {
            channels = contentService.getRecommendCourseChannels();
        }
        return channels;
    }
}
