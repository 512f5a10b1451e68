/*
 * Mutable Serializable bean that describes a subscribed track. Plain setters fill it, getters read
 * it back, and a few checks derive answers from its status fields. isOutOfShelf compares
 * recordStatus with TRACK_OUT_OF_STOCK, isVip compares recordVipType with 1, and hasRichIntro
 * compares hasRichIntro with 1. The implicit no-argument constructor leaves every field at its
 * Java default until setters run.
 */
package com.ximalaya.ting.kid.domain.model.track;

import com.ximalaya.ting.kid.domain.model.common.Tag;

import java.io.Serializable;
import java.util.List;

public class SubscribeTrack implements Serializable {

    /**
     * Fixed so that serialized instances stay readable; changing it makes data serialized earlier
     * fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Because this value is 0, which is also the int default, an instance whose recordStatus was
     * never set reports isOutOfShelf() as true.
     */
    public static final int TRACK_OUT_OF_STOCK = 0;

    private long recordId;
    private long sourceId;
    private long trackId;
    private long albumId;
    private long albumUid;
    private String title;
    private String recordTitle;
    private String playPath;
    private int playCount;
    private String shortIntro;
    private long recordDuration;
    private boolean recordIsTryOut;
    private String coverPath;
    private int recordNo;
    /**
     * An int kept apart from the boolean isPaid; isPaid() reads only the boolean, so the two can
     * hold different answers.
     */
    private int recordIsPaid;
    /**
     * Only this field, not vipType, decides isVip().
     */
    private int recordVipType;
    private int recordStatus;
    private int recordAacv224Size;
    private int recordAacv164Size;
    private boolean isPaid;
    private int vipType;
    private boolean recordIsDelete;
    private int hasRichIntro;
    /**
     * setTags stores the list reference it is given, so later changes to that list show through
     * getTags.
     */
    private List<Tag> tags;

    public long getAlbumId() {
        return albumId;
    }

    public long getAlbumUid() {
        return albumUid;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getHasRichIntro() {
        return hasRichIntro;
    }

    public int getPlayCount() {
        return playCount;
    }

    public String getPlayPath() {
        return playPath;
    }

    public int getRecordAacv164Size() {
        return recordAacv164Size;
    }

    public int getRecordAacv224Size() {
        return recordAacv224Size;
    }

    public long getRecordDuration() {
        return recordDuration;
    }

    public long getRecordId() {
        return recordId;
    }

    public int getRecordIsPaid() {
        return recordIsPaid;
    }

    /**
     * Returns the same field as isRecordIsTryOut(); the two accessors are interchangeable.
     */
    public boolean getRecordIsTryOut() {
        return recordIsTryOut;
    }

    public int getRecordNo() {
        return recordNo;
    }

    public int getRecordStatus() {
        return recordStatus;
    }

    public String getRecordTitle() {
        return recordTitle;
    }

    public int getRecordVipType() {
        return recordVipType;
    }

    public String getShortIntro() {
        return shortIntro;
    }

    public long getSourceId() {
        return sourceId;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public long getTrackId() {
        return trackId;
    }

    public int getVipType() {
        return vipType;
    }

    public boolean hasRichIntro() {
        return hasRichIntro == 1;
    }

    /**
     * Looks only at recordStatus, not recordIsDelete; for example recordStatus 0 gives true and
     * recordStatus 1 gives false, whatever the delete flag says.
     */
    public boolean isOutOfShelf() {
        return recordStatus == TRACK_OUT_OF_STOCK;
    }

    /** 该track是否已经付费 */
    public boolean isPaid() {
        return isPaid;
    }

    public boolean isRecordIsDelete() {
        return recordIsDelete;
    }

    public boolean isRecordIsTryOut() {
        return recordIsTryOut;
    }

    /** 该track是否是会员专享专属 */
    public boolean isVip() {
        // Reads recordVipType and ignores vipType, so recordVipType 1 with vipType 0 still returns
        // true, while recordVipType 2 returns false.
        return recordVipType == 1;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setAlbumUid(long albumUid) {
        this.albumUid = albumUid;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setHasRichIntro(int hasRichIntro) {
        this.hasRichIntro = hasRichIntro;
    }

    public void setPaid(boolean paid) {
        isPaid = paid;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setPlayPath(String playPath) {
        this.playPath = playPath;
    }

    public void setRecordAacv164Size(int recordAacv164Size) {
        this.recordAacv164Size = recordAacv164Size;
    }

    public void setRecordAacv224Size(int recordAacv224Size) {
        this.recordAacv224Size = recordAacv224Size;
    }

    public void setRecordDuration(long recordDuration) {
        this.recordDuration = recordDuration;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public void setRecordIsDelete(boolean recordIsDelete) {
        this.recordIsDelete = recordIsDelete;
    }

    public void setRecordIsPaid(int recordIsPaid) {
        this.recordIsPaid = recordIsPaid;
    }

    public void setRecordIsTryOut(boolean recordIsTryOut) {
        this.recordIsTryOut = recordIsTryOut;
    }

    public void setRecordNo(int recordNo) {
        this.recordNo = recordNo;
    }

    public void setRecordStatus(int recordStatus) {
        this.recordStatus = recordStatus;
    }

    public void setRecordTitle(String recordTitle) {
        this.recordTitle = recordTitle;
    }

    public void setRecordVipType(int recordVipType) {
        this.recordVipType = recordVipType;
    }

    public void setShortIntro(String shortIntro) {
        this.shortIntro = shortIntro;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }
}
