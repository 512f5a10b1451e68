/*
 * Holds the details of one reading: set and record ids, title, text, author, cover, type and its
 * samples. Only the cover and the sample list can be replaced after creation, through their
 * setters. Every other field is read-only here.
 */
package com.ximalaya.ting.kid.domain.model.record;

import java.io.Serializable;
import java.util.List;

/**
 * 朗读详情. readType 1 is read-along, 2 recitation and 3 both; data holds one sample per type.
 */
public class RecordUgcInfo implements Serializable {

    private long readSetId;
    private long readRecordId;
    private String readTitle;
    private String readText;
    private String author;
    private String coverUrl;
    private int readType;
    private List<RecordUgcSampleInfo> data;

    public long getReadSetId() {
        return readSetId;
    }

    public long getReadRecordId() {
        return readRecordId;
    }

    public String getReadTitle() {
        return readTitle;
    }

    public String getReadText() {
        return readText;
    }

    public String getAuthor() {
        return author;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getReadType() {
        return readType;
    }

    public List<RecordUgcSampleInfo> getData() {
        return data;
    }

    /**
     * Keeps the given list by reference, so getData returns that same object.
     */
    public void setData(List<RecordUgcSampleInfo> data) {
        this.data = data;
    }
}
