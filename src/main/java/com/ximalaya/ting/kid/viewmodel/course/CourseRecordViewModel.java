/*
 * Keeps study records for every media item of one course in a process-wide singleton. loadCourse
 * walks the units' record lists and builds one Record per ResId, flagging the last-studied item as
 * the break point, then posts the map. setRecordProgress updates one loaded record, moves the
 * break-point flag to it and posts again, while putProgress fills a separate progress map. Both
 * maps are created once and shared, so each post hands observers the same HashMap instance, and
 * reset empties them in place.
 */
package com.ximalaya.ting.kid.viewmodel.course;

import androidx.lifecycle.MutableLiveData;
import androidx.annotation.MainThread;

import com.ximalaya.ting.kid.baseutils.LogUtil;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.course.CourseDetail;
import com.ximalaya.ting.kid.domain.model.course.CourseUnit;
import com.ximalaya.ting.kid.domain.model.course.CourseUnitRecord;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;

import java.util.HashMap;
import java.util.List;

/**
 * 某个课程下面，所有内容的学习记录信息。
 */
public class CourseRecordViewModel extends BaseViewModel {

    private static final String TAG = CourseRecordViewModel.class.getSimpleName();

    /**
     * The holder's class initialisation creates the single instance the first time getInstance
     * reads it.
     */
    static class SingletonHolder {
        private final static CourseRecordViewModel instance = new CourseRecordViewModel();
    }

    /**
     * Always posted with the same records map, so observers read later changes through that one
     * reference.
     */
    private MutableLiveData<HashMap<ResId, Record>> recordsLiveData = new MutableLiveData<>();
    private MutableLiveData<HashMap<ResId, Integer>> progressLiveData = new MutableLiveData<>();

    private HashMap<ResId, Record> records;
    private HashMap<ResId, Integer> progresses;
    /**
     * Record currently flagged as break point, kept so its flag can be cleared when another record
     * takes it.
     */
    private Record breakPointRecord;

    public static CourseRecordViewModel getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 设置某个音频的播放进度
     */
    @MainThread
    public CourseRecordViewModel setRecordProgress(ResId resId, int progress) {
        // Records are only updated for a logged-in account.
        if (!getAccountService().hasLogin()) {
            return this;
        }
        Record record = records.get(resId);
        // Unknown resIds (not loaded through loadCourse) and finished records are ignored, so
        // progress is frozen once complete.
        if (record == null || record.complete) {
            return this;
        }

        LogUtil.log(TAG, "resId:" + resId);
        LogUtil.log(TAG, "record:" + record);

        if (!record.started) {
            record.started = true;
        }

        record.progress = progress;

        // Only exactly 100 finishes the record; for example 99 stores progress 99 and leaves
        // complete false.
        if (progress == 100) {
            record.complete = true;
        }
        // Moves the break-point flag from the previously flagged record to this one.
        if (breakPointRecord != null) {
            breakPointRecord.breakPoint = false;
            LogUtil.log(TAG, "set break point to false:" + breakPointRecord);
        }
        record.breakPoint = true;
        breakPointRecord = record;
        LogUtil.log(TAG, "set break point to:" + breakPointRecord);

        recordsLiveData.postValue(records);

        return this;
    }

    @MainThread
    public CourseRecordViewModel putProgress(ResId resId, int progress) {
        // Unlike setRecordProgress, this needs no login and no loaded record; any resId is stored.
        progresses.put(resId, progress);
        progressLiveData.postValue(progresses);
        return this;
    }

    public MutableLiveData<HashMap<ResId, Record>> getRecordsLiveData() {
        return recordsLiveData;
    }

    public MutableLiveData<HashMap<ResId, Integer>> getProgressLiveData() {
        return progressLiveData;
    }

    /**
     * 重置数据
     */
    @MainThread
    public CourseRecordViewModel reset() {
        // Clears state in place and posts the same, now empty, map instances.
        breakPointRecord = null;
        records.clear();
        recordsLiveData.postValue(records);
        progresses.clear();
        progressLiveData.postValue(progresses);
        return this;
    }

    /**
     * Mutable study state for one media item; setRecordProgress changes its fields directly.
     */
    public static class Record {

        public boolean complete;
        public boolean started;
        public boolean breakPoint;
        public int progress;

        public Record(boolean isComplete, boolean hasStart, boolean isBreakPoint, int progress) {
            this.complete = isComplete;
            this.started = hasStart;
            this.breakPoint = isBreakPoint;
            this.progress = progress;
        }

        @Override
        public String toString() {
            return "Record{" +
                    "isComplete=" + complete +
                    ", hasStart=" + started +
                    ", isBreakPoint=" + breakPoint +
                    ", progress=" + progress +
                    '}';
        }
    }

    private CourseRecordViewModel() {
        records = new HashMap<>();
        progresses = new HashMap<>();
    }

    @MainThread
    public CourseRecordViewModel loadCourse(CourseDetail courseDetail, List<CourseUnit> units) {
        // The course's last studied record and unit ids decide which record becomes the break
        // point.
        loadUnits(courseDetail.getCourseId(), courseDetail.getLastStudyRecordId(),
                courseDetail.getLastStudyUnitId(), units);
        return this;
    }

    private CourseRecordViewModel loadUnits(long courseId, long breakRecordId, long breakUnitId, List<CourseUnit> units) {
        if (units == null) {
            return this;
        }
        for (CourseUnit unit : units) {
            List<CourseUnitRecord> unitRecords = unit.getRecordList();
            if (unitRecords == null) {
                continue;
            }
            for (CourseUnitRecord courseUnitRecord : unitRecords) {
                // Key combines media type, record id, course id, unit id and album id, so the same
                // record under another unit gets its own entry.
                ResId resId = new ResId(
                        ResId.RES_TYPE_MEDIA,
                        courseUnitRecord.getRecordId(),
                        courseId,
                        unit.getId(),
                        courseUnitRecord.getAlbumId());

                // Keeps an existing entry, so loading again does not overwrite progress already
                // changed by setRecordProgress.
                if (records.get(resId) != null)
                    continue;

                // Both ids must match; a matching record id in another unit is not the break
                // point.
                boolean isBreakPoint =
                        courseUnitRecord.getRecordId() == breakRecordId
                                && unit.getId() == breakUnitId;

                Record record = new Record(
                        courseUnitRecord.isFinish(),
                        courseUnitRecord.hasStudyHistory(),
                        isBreakPoint,
                        courseUnitRecord.getPlayPercentage()
                );

                if (isBreakPoint) {
                    this.breakPointRecord = record;
                }

                records.put(resId, record);
            }
        }

        // Posted even when no record was added, for example when every unit has a null record
        // list.
        recordsLiveData.postValue(records);

        return this;
    }

}
