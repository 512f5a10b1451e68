/*
 * Loads a course's units page by page, 20 per page, and delivers each page or error through one
 * LiveData as a Result2. setParams must come before startLoad, and startLoad before any paging
 * method, since pageLoader is null until it runs. Each startLoad replaces the loader.
 */
package com.ximalaya.ting.kid.viewmodel.album;

import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.domain.model.course.CourseUnit;
import com.ximalaya.ting.kid.preload.CachedCourseUnitsTask;
import com.ximalaya.ting.kid.util.CourseUnitPageLoadManager;
import com.ximalaya.ting.kid.util.PageLoadManager;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Result2;

import java.util.List;

public class CourseUnitListViewModel extends BaseViewModel {

    CachedCourseUnitsTask service;

    private CourseUnitPageLoadManager pageLoader;

    private MutableLiveData<Result2<List<CourseUnit>>> unitsResult;

    private long albumId;

    private long courseId;

    /**
     * Uses setValue, so the loader must deliver results on the main thread.
     */
    private PageLoadManager.Callback<CourseUnit> pageCallback = new PageLoadManager.Callback<CourseUnit>() {

        @Override
        public void onError(Throwable t) {
            Logger2.d(tag, t);
            Result2<List<CourseUnit>> result = new Result2<>();
            result.setError(t);
            unitsResult.setValue(result);
        }

        @Override
        public void onSuccess(List<CourseUnit> list) {
            Result2<List<CourseUnit>> result = new Result2<>();
            result.setValue(list);
            unitsResult.setValue(result);
        }
    };

    public CourseUnitListViewModel() {
        unitsResult = new MutableLiveData<>();
        // Fills the service field, which startLoad passes to the loader.
        getTingApplication().getAppComponent().inject(this);
    }

    public MutableLiveData<Result2<List<CourseUnit>>> getUnits() {
        return unitsResult;
    }

    public int getCurrentPage() {
        return pageLoader.getCurrentPage();
    }

    public boolean hasPrevious() {
        return pageLoader.canLoadNext();
    }

    public boolean hasNext() {
        return pageLoader.canLoadPrevious();
    }

    public void refresh() {
        pageLoader.loadMore();
    }

    public void loadNextPage() {
        pageLoader.loadPrevious();
    }

    public void startLoad() {
        if (pageLoader != null) {
            // The old loader is detached, so its late results can't overwrite results from the new
            // load.
            pageLoader.setCallback(null);
        }

        pageLoader = new CourseUnitPageLoadManager(service, albumId, courseId, 20);
        pageLoader.setCallback(pageCallback);
    }

    public void setParams(long albumId, long courseId) {
        this.albumId = albumId;
        this.courseId = courseId;
    }
}
