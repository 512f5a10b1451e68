/*
 * Keeps a process-wide, in-memory view of a learner's per-record course progress and publishes it
 * to observers. loadRecords fills a map keyed by ResId from a course's units and records, and
 * flags as break point the record that matches the course's last studied record and unit.
 * updateProgress then changes progress and moves the single break-point flag as playback advances,
 * while saveProgress keeps a separate map of raw percentages. reset clears both maps and the break
 * point. Because buildRecords keeps keys that are already present, reset must be called first for
 * fresh data to replace existing entries.
 */
package com.ximalaya.ting.kid.channel;

import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.course.CourseDetail;
import com.ximalaya.ting.kid.domain.model.course.CourseUnit;
import com.ximalaya.ting.kid.domain.model.course.CourseUnitRecord;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;

import java.util.HashMap;
import java.util.List;

public class CourseProgressViewModel extends BaseViewModel {

    private static final String TAG = "a";

    private MutableLiveData<HashMap<ResId, UnitProgress>> recordsLiveData;
    private MutableLiveData<HashMap<ResId, Integer>> progressLiveData;
    /**
     * The record that currently has isBreakPoint set, kept so updateProgress can clear the old
     * flag without scanning the map.
     */
    private UnitProgress breakPointRecord;

    private HashMap<ResId, UnitProgress> recordMap;
    private HashMap<ResId, Integer> progressMap;

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
     * guarantees it is created only once.
     */
    static class SingletonHolder {
        private static final CourseProgressViewModel INSTANCE = new CourseProgressViewModel();
    }

    public static CourseProgressViewModel getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private CourseProgressViewModel() {
        recordsLiveData = new MutableLiveData<>();
        progressLiveData = new MutableLiveData<>();
        recordMap = new HashMap<>();
        progressMap = new HashMap<>();

    }

    public MutableLiveData<HashMap<ResId, UnitProgress>> getRecordsLiveData() {
        return recordsLiveData;
    }

    public MutableLiveData<HashMap<ResId, Integer>> getProgressLiveData() {
        return progressLiveData;
    }

    /**
     * Reads the last studied record and unit ids from the detail and delegates to buildRecords. It
     * returns this so calls can be chained, for example reset().loadRecords(detail, units).
     */
    public CourseProgressViewModel loadRecords(CourseDetail courseDetail, List<CourseUnit> units) {
        long courseId = courseDetail.getCourseId();
        long lastRecordId = courseDetail.getLastStudyRecordId();
        long lastUnitId = courseDetail.getLastStudyUnitId();

        buildRecords(courseId, lastRecordId, lastUnitId, units);
        return this;
    }

    public CourseProgressViewModel reset() {
        breakPointRecord = null;
        recordMap.clear();
        // The cleared map is posted so observers redraw with no records.
        recordsLiveData.postValue(recordMap);

        progressMap.clear();
        progressLiveData.postValue(progressMap);
        return this;
    }

    /**
     * Does nothing when no user is logged in, when resId has no record, or when the record is
     * already complete.
     */
    public CourseProgressViewModel updateProgress(ResId resId, int progress) {
        if (!getAccountService().hasLogin()) {
            return this;
        }

        UnitProgress record = recordMap.get(resId);
        // A completed record is frozen: later values, even lower ones, neither change it nor move
        // the break point.
        if (record == null || record.isComplete) {
            return this;
        }
        Logger2.log(TAG, "resId:" + resId);
        Logger2.log(TAG, "record:" + record);

        if (!record.hasStart) {
            record.hasStart = true;
        }
        record.progress = progress;

        // Only exactly 100 counts as complete; 99 leaves isComplete false but still makes this
        // record the break point.
        if (progress == 100) {
            record.isComplete = true;
        }

        // Only one record is the break point at a time
        if (breakPointRecord != null) {
            breakPointRecord.isBreakPoint = false;
            Logger2.log(TAG, "set break point to false:" + breakPointRecord);
        }
        record.isBreakPoint = true;
        breakPointRecord = record;

        Logger2.log(TAG, "set break point to:" + breakPointRecord);

        // Posts the same map instance, so observers read the mutated entries rather than a
        // snapshot.
        recordsLiveData.postValue(recordMap);

        return this;
    }

    /**
     * Unlike updateProgress, this stores any value for any resId with no login or completion
     * check, and overwrites a previous value for the same key.
     */
    public CourseProgressViewModel saveProgress(ResId resId, int progress) {
        progressMap.put(resId, progress);
        progressLiveData.postValue(progressMap);
        return this;
    }

    private CourseProgressViewModel buildRecords(long courseId, long lastRecordId, long lastUnitId, List<CourseUnit> units) {
        if (units == null) {
            return this;
        }

        for (CourseUnit unit : units) {
            List<CourseUnitRecord> unitRecords = unit.getRecordList();
            if (unitRecords == null) {
                continue;
            }
            for (CourseUnitRecord unitRecord : unitRecords) {
                // The first ResId argument is the fixed 100000 for every record, so a key differs
                // only by record, course, unit and album ids.
                ResId resId = new ResId(100000, unitRecord.getRecordId(), courseId, unit.getId(), unitRecord.getAlbumId());
                UnitProgress oldRecord = recordMap.get(resId);
                // Existing entries are left alone, so progress already changed in memory survives
                // a second load of the same course.
                if (oldRecord == null) {
                    // Both ids must match: with last record 7 and last unit 3, only record 7 under
                    // unit 3 is flagged, not a record 7 in another unit.
                    boolean isBreakPoint = unitRecord.getRecordId() == lastRecordId && unit.getId() == lastUnitId;
                    UnitProgress newRecord = new UnitProgress(unitRecord.isFinish(), unitRecord.hasStudyHistory(), isBreakPoint, unitRecord.getPlayPercentage());
                    if (isBreakPoint) {
                        breakPointRecord = newRecord;
                    }

                    recordMap.put(resId, newRecord);
                }
            }
        }
        recordsLiveData.postValue(recordMap);
        return this;
    }

    /**
     * Mutable state of one record, changed in place by updateProgress through its public fields.
     */
    public static class UnitProgress {

        public UnitProgress(boolean isComplete, boolean hasStart, boolean isBreakPoint, int progress) {
            this.isComplete = isComplete;
            this.hasStart = hasStart;
            this.isBreakPoint = isBreakPoint;
            this.progress = progress;
        }

        public boolean isComplete;
        public boolean hasStart;

        public boolean isBreakPoint;
        public int progress;


        @Override
        public String toString() {
            return "Record{" +
                    "isComplete=" + isComplete +
                    ", hasStart=" + hasStart +
                    ", isBreakPoint=" + isBreakPoint +
                    ", progress=" + progress +
                    '}';
        }
    }
}
