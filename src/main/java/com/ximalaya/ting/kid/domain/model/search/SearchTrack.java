/*
 * Mutable, serializable track entry from search results, carrying record, track, album and course
 * fields with getters and setters. equals compares record id, duration, album id, track id, play
 * count, record title, album cover path and album title; hashCode mixes a subset of these, so
 * objects differing only in other fields such as course id or source id compare equal. Several
 * fields are package-private, so classes in the same package can read or write them directly.
 */
package com.ximalaya.ting.kid.domain.model.search;

import java.io.Serializable;

public class SearchTrack implements Serializable {

    private static final long serialVersionUID = 1L;

    private String albumCoverPath;
    private long albumId;

    /**
     * Package-private like albumPayType, albumType, isTryOut, sourceId and trackTitle, so
     * same-package code can bypass the setters.
     */
    int albumLabelType;

    int albumPayType;

    private String albumTitle;

    int albumType;

    private long courseId;

    private int hasRichIntro;
    private boolean isClass;
    boolean isTryOut;

    private long playCount;

    private long recordDuration;

    private long recordId;

    private String recordTitle;

    long sourceId;

    private long trackId;
    String trackTitle;

    /**
     * The getClass check means subclass instances never equal this class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SearchTrack that = (SearchTrack) o;

        if (recordId != that.recordId) return false;
        if (recordDuration != that.recordDuration) return false;
        if (albumId != that.albumId) return false;
        if (trackId != that.trackId) return false;
        if (playCount != that.playCount) return false;
        // String fields compare null-safely: both null counts as equal, only one null as unequal.
        if (recordTitle != null ? !recordTitle.equals(that.recordTitle) : that.recordTitle !=
                null) return false;
        if (albumCoverPath != null ? !albumCoverPath.equals(that.albumCoverPath) : that
                .albumCoverPath != null)
            return false;
        return albumTitle != null ? albumTitle.equals(that.albumTitle) : that.albumTitle == null;

    }

    public String getAlbumCoverPath() {
        return albumCoverPath;
    }

    public long getAlbumId() {
        return albumId;
    }

    public int getAlbumLabelType() {
        return albumLabelType;
    }

    public int getAlbumPayType() {
        return albumPayType;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public int getAlbumType() {
        return albumType;
    }

    public long getCourseId() {
        return courseId;
    }

    public long getPlayCount() {
        return playCount;
    }

    public long getRecordDuration() {
        return recordDuration;
    }

    public long getRecordId() {
        return recordId;
    }

    public String getRecordTitle() {
        return recordTitle;
    }

    public long getSourceId() {
        return sourceId;
    }

    public long getTrackId() {
        return trackId;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    /**
     * True only when hasRichIntro is 1.
     */
    public boolean hasRichIntro() {
        return hasRichIntro == 1;
    }

    /**
     * Uses six of the eight fields that equals compares, leaving out playCount and albumCoverPath;
     * objects equal under equals still share a hash, while ones differing only in those two fields
     * collide.
     */
    @Override
    public int hashCode() {
        // Each long is folded by XOR of its high and low halves, then each step computes 31 *
        // result + next; for example recordId 1 with a null recordTitle gives 31 * 1 + 0 = 31
        // before the duration is mixed in.
        int result = (int) (recordId ^ (recordId >>> 32));
        result = 31 * result + (recordTitle != null ? recordTitle.hashCode() : 0);
        result = 31 * result + (int) (recordDuration ^ (recordDuration >>> 32));
        result = 31 * result + (int) (albumId ^ (albumId >>> 32));
        result = 31 * result + (albumTitle != null ? albumTitle.hashCode() : 0);
        result = 31 * result + (int) (trackId ^ (trackId >>> 32));
        return result;
    }

    public boolean isClass() {
        return isClass;
    }

    public boolean isTryOut() {
        return isTryOut;
    }

    public void setAlbumCoverPath(String albumCoverPath) {
        this.albumCoverPath = albumCoverPath;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setAlbumLabelType(int albumLabelType) {
        this.albumLabelType = albumLabelType;
    }

    public void setAlbumPayType(int albumPayType) {
        this.albumPayType = albumPayType;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public void setAlbumType(int albumType) {
        this.albumType = albumType;
    }

    /**
     * Named setClass because the field is isClass; it has nothing to do with Object.getClass.
     */
    public void setClass(boolean aClass) {
        isClass = aClass;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public void setHasRichIntro(int hasRichIntro) {
        this.hasRichIntro = hasRichIntro;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public void setRecordDuration(long recordDuration) {
        this.recordDuration = recordDuration;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public void setRecordTitle(String recordTitle) {
        this.recordTitle = recordTitle;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
    }

    /**
     * Writes the package-private isTryOut field that isTryOut() returns.
     */
    public void setTryOut(boolean tryOut) {
        isTryOut = tryOut;
    }
}
