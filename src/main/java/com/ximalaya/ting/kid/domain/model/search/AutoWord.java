/*
 * Mutable search-suggestion result with two sections, albums and records (tracks), each having a
 * list, a total count and an is-last flag, plus a key value and optional hot-search album and
 * series entries. The list getters never return null, and getItemCount sums the two loaded list
 * sizes.
 */
package com.ximalaya.ting.kid.domain.model.search;

import java.util.ArrayList;
import java.util.List;

public class AutoWord {
    private boolean albumIsLast;
    /**
     * Null until set; getAlbumList hides this from callers.
     */
    private List<SearchAlbum> albumList;
    private int albumTotalCount;
    private SearchAlbum hotSearchAlbum;
    private HotSearchSeriesAlbum hotSearchSeriesAlbumResult;
    private String keyValue;
    private boolean recordIsLast;
    private List<SearchTrack> recordList;
    private int recordTotalCount;

    /**
     * Returns a fresh empty ArrayList when unset; adding to that list does not store it, so
     * callers must use setAlbumList to keep items.
     */
    public List<SearchAlbum> getAlbumList() {
        return albumList == null ? new ArrayList<>() : albumList;
    }

    public int getAlbumTotalCount() {
        return albumTotalCount;
    }

    public SearchAlbum getHotSearchAlbum() {
        return hotSearchAlbum;
    }

    public HotSearchSeriesAlbum getHotSearchSeriesAlbumResult() {
        return hotSearchSeriesAlbumResult;
    }

    /**
     * Counts only items loaded in the two lists, not albumTotalCount or recordTotalCount; for
     * example 3 albums and no record list give 3 + 0 = 3.
     */
    public int getItemCount() {
        return getAlbumList().size() + getRecordList().size();
    }

    public String getKeyValue() {
        return keyValue;
    }

    /**
     * Same null rule as getAlbumList: a new empty list on each call when unset, otherwise the
     * stored list itself.
     */
    public List<SearchTrack> getRecordList() {
        return recordList == null ? new ArrayList<>() : recordList;
    }

    public int getRecordTotalCount() {
        return recordTotalCount;
    }

    /**
     * Stored flag only; the class never compares it with the list size or total count.
     */
    public boolean isAlbumIsLast() {
        return albumIsLast;
    }

    public boolean isRecordIsLast() {
        return recordIsLast;
    }

    public void setAlbumIsLast(boolean isAlbumIsLast) {
        albumIsLast = isAlbumIsLast;
    }

    public void setAlbumList(List<SearchAlbum> albumList) {
        this.albumList = albumList;
    }

    public void setAlbumTotalCount(int albumTotalCount) {
        this.albumTotalCount = albumTotalCount;
    }

    public void setHotSearchAlbum(SearchAlbum searchAlbum) {
        hotSearchAlbum = searchAlbum;
    }

    public void setHotSearchSeriesAlbumResult(HotSearchSeriesAlbum hotSearchSeriesAlbum) {
        hotSearchSeriesAlbumResult = hotSearchSeriesAlbum;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }

    public void setRecordIsLast(boolean isRecordIsLast) {
        recordIsLast = isRecordIsLast;
    }

    public void setRecordList(List<SearchTrack> recordList) {
        this.recordList = recordList;
    }

    public void setRecordTotalCount(int recordTotalCount) {
        this.recordTotalCount = recordTotalCount;
    }
}
