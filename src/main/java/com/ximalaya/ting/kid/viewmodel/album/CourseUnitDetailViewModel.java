/*
 * Loads one course unit's detail into a LiveData through a ContentService supplied by the caller.
 * setParams must run before loadUnitDetail, because the service and ids are only set there. Each
 * load picks one of two queries, depending on whether a unit id was given, and both report to the
 * same callback.
 */
package com.ximalaya.ting.kid.viewmodel.album;

import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.domain.model.course.CourseUnit;
import com.ximalaya.ting.kid.domain.service.ContentService;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Resource;

public class CourseUnitDetailViewModel extends BaseViewModel {

    MutableLiveData<Resource<CourseUnit>> unitDetail;
    private ContentService contentService;
    private TingService.Callback<CourseUnit> unitDetailCallback;
    private long albumId;
    private long courseId;
    private long unitId;
    private long recordId;

    public CourseUnitDetailViewModel() {
        unitDetail = new MutableLiveData<>();
        // The callback is built once and reused for every load.
        unitDetailCallback = new UnitDetailCallback(this);
    }

    public MutableLiveData<Resource<CourseUnit>> getUnitDetail() {
        return unitDetail;
    }

    public void loadUnitDetail() {
        // without a unit id the unit is looked up by its record
        if (unitId == 0L) {
            // albumId and unitId are not used on this path; the course id and record id identify
            // the unit.
            contentService.queryUnitDetailByRecordId(courseId, recordId, unitDetailCallback);
        } else {
            contentService.queryUnitDetail(albumId, courseId, unitId, unitDetailCallback);
        }
    }

    public void setParams(ContentService contentService,long albumId, long courseId, long unitId, long recordId) {
        this.contentService = contentService;
        this.albumId = albumId;
        this.courseId = courseId;
        this.unitId = unitId;
        this.recordId = recordId;
    }

}
