/*
 * Read-only record for one course unit: album info, texts, timestamps, a list of CourseUnitRecord,
 * price, status, and test and finish flags. No setters or constructor appear, so a plain new
 * instance reports 0, false and null throughout.
 */
package com.ximalaya.ting.kid.domain.model.course;

import com.ximalaya.ting.kid.domain.model.account.Price;

import java.util.List;

public class CourseUnit {

    /**
     * Plain int constants; status defaults to 0, the same number as OUT_OF_STOCK, and getStatus
     * returns the raw int without mapping it.
     */
    public static final int OUT_OF_STOCK = 0;
    public static final int ON_SHELF = 1;
    public static final int PREPARE_PUBLISH = 2;

    private long albumId;

    private String title;

    private String shortIntro;

    private String coverPath;

    private long id;

    private long createTime;

    private long updateTime;

    private boolean isDeleted;

    private List<CourseUnitRecord> recordList;

    private Price priceInfo;

    private int status;

    private boolean isTryOut;

    private int stars;

    private String task;

    private boolean hasUnitTest;

    private long testId;

    private int unitIndex;

    private String richIntro;

    private String albumTitle;

    private String albumCoverPath;

    private long lastModifyTime;

    private boolean isAuthorized;

    private int unitFinishStatus;



    public long getAlbumId() {
        return albumId;
    }

    public String getAlbumCoverPath() {
        return albumCoverPath;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getId() {
        return id;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    /**
     * Returns the stored list itself, null when none was set.
     */
    public List<CourseUnitRecord> getRecordList() {
        return recordList;
    }

    public int getStars() {
        return stars;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Boolean accessor named without the is prefix; getTestId returns testId whatever this flag
     * holds.
     */
    public boolean hasUnitTest() {
        return hasUnitTest;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getRichIntro() {
        return richIntro;
    }

    public String getShortIntro() {
        return shortIntro;
    }

    public String getTask() {
        return task;
    }

    public long getTestId() {
        return testId;
    }

    public String getTitle() {
        return title;
    }

    public int getUnitIndex() {
        return unitIndex;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public boolean isTryOut() {
        return isTryOut;
    }

    /**
     * True only when unitFinishStatus is 1; 0, 2 or any other value gives false, while
     * getUnitFinishStatus exposes the raw number.
     */
    public boolean isFinish() {
        return unitFinishStatus == 1;
    }

    public boolean isAuthorized() {
        return isAuthorized;
    }

    public int getStatus() {
        return status;
    }

    public int getUnitFinishStatus() {
        return unitFinishStatus;
    }

}
