/*
 * Loads one course unit and posts either the unit or the error to unitResult. configure must run
 * before loadUnit, because the service and ids are only set there.
 */
package com.ximalaya.ting.kid.viewmodel.album;

import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.domain.model.course.CourseUnit;
import com.ximalaya.ting.kid.domain.service.ContentService;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Resource;

public class CourseUnitViewModel extends BaseViewModel {
    private ContentService service;

    private long albumId;
    private long courseId;
    private long unitId;

    private long recordId;

    private MutableLiveData<Resource<CourseUnit>> unitResult;

    /**
     * postValue lets the service call back from any thread.
     */
    private TingService.Callback<CourseUnit> unitCallback = new TingService.CallbackAdapter<CourseUnit>() {
        @Override
        protected void handleError(Throwable t) {
            unitResult.postValue(new Resource<>(t));
        }

        @Override
        protected void handleSuccess(CourseUnit unit) {
            unitResult.postValue(new Resource<>(unit));
        }
    };

    public CourseUnitViewModel() {
        unitResult = new MutableLiveData<>();
    }

    public MutableLiveData<Resource<CourseUnit>> getUnitResult() {
        return unitResult;
    }

    public void loadUnit() {
        // unitId 0 means "look up by record": with recordId 55 the call is
        // queryUnitDetailByRecordId(courseId, 55), and albumId is not used.
        if (unitId == 0) {
            service.queryUnitDetailByRecordId(courseId, recordId, unitCallback);
        } else {
            service.queryUnitDetail(albumId, courseId, unitId, unitCallback);
        }
    }

    public void configure(ContentService service, long albumId, long courseId, long unitId, long recordId) {
        this.service = service;
        this.albumId = albumId;
        this.courseId = courseId;
        this.unitId = unitId;
        this.recordId = recordId;
    }
}
