/*
 * Serializable model of a recorded sample: duration, practice and read types, rank info, record
 * id, score text and wrong-word text. Only practiceType can be changed after creation.
 */
package com.ximalaya.ting.kid.domain.model.record;

import java.io.Serializable;

public class RecordUgcSampleInfo implements Serializable {

    private long duration;
    private int practiceType;
    private UgcRankInfo rankInfo;
    /**
     * 1：跟读
     */
    private int readType;

    private long recordId;
    private String scoreInfo;

    private String wrongWord;

    public int getPracticeType() {
        return practiceType;
    }

    public UgcRankInfo getRankInfo() {
        return rankInfo;
    }

    public int getReadType() {
        return readType;
    }

    public long getRecordId() {
        return recordId;
    }

    public String getScoreInfo() {
        return scoreInfo;
    }

    public String getWrongWord() {
        return wrongWord;
    }

    /**
     * True only when readType equals 1, the follow-along mode noted on the field; any other value,
     * including the default 0, gives false.
     */
    public boolean isRead() {
        return readType == 1;
    }

    /**
     * The only mutator, so callers can overwrite the practice type on an existing instance.
     */
    public void setPracticeType(int practiceType) {
        this.practiceType = practiceType;
    }
}
