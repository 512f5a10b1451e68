/*
 * Persists one play record: album and track ids and titles, playback break point, start and end
 * times, paid and shelf status, and a sync state. It converts between that record and the domain
 * PlayRecord. from maps differently named domain fields onto these columns, and convert maps them
 * back through PlayRecord's builder. Gson annotations rename two fields when the entity is
 * serialized, and several setters return this so calls can be chained.
 */
package com.ximalaya.ting.kid.data.database.model;

import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord;

public class PlayRecordM implements Convertible<PlayRecord> {

    /**
     * Starts at 1 for entities made by the no-argument constructor, including those built by from;
     * the full constructor overwrites it, and neither from nor convert touches it.
     */
    public int syncState = 1;

    /**
     * Under Gson the JSON key recordId binds to trackRecordId, not to this field; this field uses
     * the key unused instead.
     */
    @SerializedName("unused")
    public Long recordId;
    public int breakSecond;
    public String coverPath;
    public long endedAt;
    public long albumId;
    public long length;
    public String shortIntro;
    public long startedAt;
    public String title;
    public String trackTitle;
    public long trackId;
    public long occurTime;
    public int trackIndex;

    public boolean isPaid;

    /**
     * convert treats 1 as on shelf and any other value as off shelf.
     */
    public int status;

    @SerializedName("recordId")
    public long trackRecordId;
    public int vipType;

    /**
     * Carries the domain playRecordType; convert passes it back through setPlayRecordType.
     */
    public int albumType;


    /**
     * Sets every field, with syncState taken last, after the other columns.
     */
    public PlayRecordM(Long recordId, int breakSecond, String coverPath, long endedAt, long albumId,
                       long length, String shortIntro, long startedAt, String title, String trackTitle,
                       long trackId, long occurTime, int trackIndex, boolean isPaid, int status, long trackRecordId,
                       int vipType, int albumType, int syncState) {
        this.recordId = recordId;
        this.breakSecond = breakSecond;
        this.coverPath = coverPath;
        this.endedAt = endedAt;
        this.albumId = albumId;
        this.length = length;
        this.shortIntro = shortIntro;
        this.startedAt = startedAt;
        this.title = title;
        this.trackTitle = trackTitle;
        this.trackId = trackId;
        this.occurTime = occurTime;
        this.trackIndex = trackIndex;
        this.isPaid = isPaid;
        this.status = status;
        this.trackRecordId = trackRecordId;
        this.vipType = vipType;
        this.albumType = albumType;
        this.syncState = syncState;
    }

    public PlayRecordM() {
    }

    /**
     * Maps renamed domain fields, e.g. coverImageUrl to coverPath, duration to length, albumName
     * to title and the domain recordId to trackRecordId; shortIntro and recordId are left unset.
     */
    public static PlayRecordM from(PlayRecord record) {
        PlayRecordM m = new PlayRecordM();
        m.setAlbumId(record.albumId);
        m.setBreakSecond(record.breakSecond);
        m.setCoverPath(record.coverImageUrl);
        m.setEndedAt(record.endTime);
        m.setLength(record.duration);
        m.setOccurTime(record.occurTime);
        m.setStartedAt(record.startTime);
        m.setTitle(record.albumName);
        m.setTrackTitle(record.trackName);
        m.setTrackId(record.trackId);
        m.setTrackIndex(record.trackIndex);
        m.setPaid(record.isPaid);
        // 1 = on shelf, 0 = off shelf
        m.setStatus(record.isOnShelf ? 1 : 0);
        m.setTrackRecordId(record.recordId);
        m.setVipType(record.vipType);
        m.setAlbumType(record.playRecordType);
        return m;
    }


    /**
     * Always sets type 1 on the domain builder, and does not pass shortIntro, occurTime or
     * syncState.
     */
    @Override
    public PlayRecord convert() {
        // length is cast to int for setDuration, which keeps only the low 32 bits, so 2147483648
        // would become -2147483648.
        return PlayRecord.createBuilder()
                .setType(1)
                .setTrackId(trackId)
                .setStartTime(startedAt)
                .setTrackName(trackTitle)
                .setAlbumName(title)
                .setEndTime(endedAt)
                .setOnShelf(status == 1)
                .setDuration((int) length)
                .setCoverImageUrl(coverPath)
                .setBreakSecond(breakSecond)
                .setAlbumId(albumId)
                .setTrackIndex(trackIndex)
                .setPaid(isPaid)
                .setVipType(vipType)
                .setRecordId(trackRecordId)
                .setPlayRecordType(albumType)
                .build();
    }

    public Long getRecordId() {
        return this.recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public int getBreakSecond() {
        return this.breakSecond;
    }

    public void setBreakSecond(int breakSecond) {
        this.breakSecond = breakSecond;
    }

    public String getCoverPath() {
        return this.coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public long getEndedAt() {
        return this.endedAt;
    }

    public void setEndedAt(long endedAt) {
        this.endedAt = endedAt;
    }

    public long getAlbumId() {
        return this.albumId;
    }

    /**
     * Returns this so calls can be chained; setPaid, setStatus and setAlbumType do the same, while
     * the other setters return void.
     */
    public PlayRecordM setAlbumId(long albumId) {
        this.albumId = albumId;
        return this;
    }

    public long getLength() {
        return this.length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getShortIntro() {
        return this.shortIntro;
    }

    public void setShortIntro(String shortIntro) {
        this.shortIntro = shortIntro;
    }

    public long getStartedAt() {
        return this.startedAt;
    }

    public void setStartedAt(long startedAt) {
        this.startedAt = startedAt;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTrackTitle() {
        return this.trackTitle;
    }

    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
    }

    public long getTrackId() {
        return this.trackId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public int getSyncState() {
        return syncState;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    public long getOccurTime() {
        return this.occurTime;
    }

    public void setOccurTime(long occurTime) {
        this.occurTime = occurTime;
    }

    public int getTrackIndex() {
        return this.trackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public boolean getIsPaid() {
        return this.isPaid;
    }

    /**
     * Returns the same flag as getIsPaid.
     */
    public boolean isPaid() {
        return this.isPaid;
    }

    public PlayRecordM setPaid(boolean paid) {
        this.isPaid = paid;
        return this;
    }

    public int getStatus() {
        return this.status;
    }

    public PlayRecordM setStatus(int status) {
        this.status = status;
        return this;
    }

    /**
     * Writes the same flag as setPaid but returns void.
     */
    public void setIsPaid(boolean isPaid) {
        this.isPaid = isPaid;
    }

    public long getTrackRecordId() {
        return this.trackRecordId;
    }

    /**
     * Holds the domain recordId; under Gson this is the field serialized under the key recordId.
     */
    public void setTrackRecordId(long trackRecordId) {
        this.trackRecordId = trackRecordId;
    }

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public int getAlbumType() {
        return albumType;
    }

    public PlayRecordM setAlbumType(int albumType) {
        this.albumType = albumType;
        return this;
    }
}
