/*
 * Adapts a TingService callback for a single CourseUnit request to CourseUnitDetailViewModel.
 * Success and failure both become a Resource posted to the view model's unitDetail LiveData, so
 * observers read one stream that holds either the unit or the error.
 */
package com.ximalaya.ting.kid.viewmodel.album;

import com.ximalaya.ting.kid.domain.model.course.CourseUnit;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.viewmodel.common.Resource;

/**
 * Posts the loaded unit, or the error, to CourseUnitDetailViewModel.unitDetail.
 */
class UnitDetailCallback extends TingService.CallbackAdapter<CourseUnit> {

    /**
     * The view model that owns the unitDetail LiveData; it is held for the life of this callback.
     */
    private final CourseUnitDetailViewModel viewModel;

    UnitDetailCallback(CourseUnitDetailViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    protected void handleSuccess(CourseUnit unit) {
        // postValue may be called from any thread, and observers receive the Resource on the main
        // thread.
        viewModel.unitDetail.postValue(new Resource<>(unit));
    }

    @Override
    protected void handleError(Throwable error) {
        viewModel.unitDetail.postValue(new Resource<CourseUnit>(error));
    }
}
