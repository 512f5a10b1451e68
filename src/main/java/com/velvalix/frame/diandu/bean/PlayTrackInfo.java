/*
 * Report for one evaluation group: the ids are fixed at construction and the track list starts
 * empty, and getTracks returns the stored list, so entries are added through it.
 */
package com.velvalix.frame.diandu.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组测评的上报数据：书、章节、测评组与每句的数据
 */
public class PlayTrackInfo {
    private String book_id;
    private String chapter_id;
    private String g_id;
    private List<TracksData> tracks = new ArrayList<>();

    public PlayTrackInfo(String book_id, String chapter_id, String g_id) {
        this.book_id = book_id;
        this.chapter_id = chapter_id;
        this.g_id = g_id;
    }

    public List<TracksData> getTracks() {
        return tracks;
    }
}
