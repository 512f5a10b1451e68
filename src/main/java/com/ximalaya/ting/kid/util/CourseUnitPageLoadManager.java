/*
 * Loads course units one page at a time for a single book and category. Each page is looked up in
 * CourseUnitsCache first and, on a miss, fetched through CachedCourseUnitsTask. The constructor
 * fixes the task's ResId once, and every loadPage builds its cache key from that ResId plus the
 * requested start and size. Both paths report the same way: the total count is set, then the
 * page's items go to the base class; a failure goes to onPageFailed.
 */
package com.ximalaya.ting.kid.util;

import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.common.paging.PagingData;
import com.ximalaya.ting.kid.domain.model.common.paging.PagingRequest;
import com.ximalaya.ting.kid.domain.model.course.CourseUnit;
import com.ximalaya.ting.kid.preload.CachedCourseUnitsTask;
import com.ximalaya.ting.kid.preload.CourseUnitsCache;
import com.ximalaya.ting.kid.preload.PreloadCourseUnitKey;

public class CourseUnitPageLoadManager extends PageLoadManager {

    private CachedCourseUnitsTask unitService;

    public CourseUnitPageLoadManager(CachedCourseUnitsTask unitService, long bookId, long categoryId, int pageSize) {
        super(1, pageSize, true);
        this.unitService = unitService;
        // loadPage reads this ResId back as unitService.resId to build the cache key, so it must
        // be set before the first page is requested.
        this.unitService.setResId(new ResId(2, categoryId, 0L, 0L, bookId));
    }

    private void onPageLoaded(PagingData<CourseUnit> data) throws Exception {
        // Sets the total count before handing over the items, in the same order as the cached
        // branch.
        setTotalCount(data.getPagingInfo().getTotalItems());
        onPageLoaded(data.getData());
    }

    private void onPageError(Throwable throwable) throws Exception {
        onPageFailed(throwable);
    }

    @Override
    protected void loadPage(int start, int pageSize) {
        PagingData<CourseUnit> data = CourseUnitsCache.Companion.getInstance().get(
                new PreloadCourseUnitKey(unitService.resId, new PagingRequest(start, pageSize)));
        if (data != null) {
            setTotalCount(data.getPagingInfo().getTotalItems());
            onPageLoaded(data.getData());
        } else {
            // The task is shared across pages, so each request overwrites the paging request
            // before execute runs.
            unitService.setPagingRequest(new PagingRequest(start, pageSize));
            unitService.execute(this::onPageLoaded, this::onPageError);
        }
    }
}
