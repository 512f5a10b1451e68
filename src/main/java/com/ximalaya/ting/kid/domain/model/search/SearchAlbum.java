/*
 * Mutable, serializable album entry from search results, with paired getters and setters for
 * title, cover, counts, labels, time-limit flags and expiry times. Equality and hashing use only
 * albumId and albumUid, so two entries for the same album compare equal even when titles, counts
 * or other display fields differ, and a HashSet keeps just one of them. The type checks turn
 * albumType and vipType codes into flags.
 */
package com.ximalaya.ting.kid.domain.model.search;

import com.ximalaya.ting.kid.domain.model.album.AlbumDetailRankInfo;

import java.io.Serializable;
import java.util.List;

public class SearchAlbum implements Serializable {

    private AlbumDetailRankInfo albumRankInfoVO;
    private String albumTitle;
    private int albumType;

    /**
     * One half of the identity key with albumId; see equals.
     */
    private long albumUid;
    private String coverPath;
    private long expireTime;
    private boolean isAlbumTimeLimited;
    private boolean isRead;
    private boolean isSampleAlbumTimeLimited;
    private List<String> labels;
    private int level;
    private List<String> levelLabels;
    private long playCount;
    private long sampleAlbumExpireTime;
    private String shortIntro;
    private long sourceId;
    private String subTitle;
    private String title;
    private int totalRecordCount;
    private int trackCount;
    private int vipType;

    /**
     * Other half of the identity key used by equals and hashCode; changing it on an object already
     * in a hash set or map leaves it filed under the old hash.
     */
    private long albumId;
    private int albumPlayCount;
    private int labelType;

    /**
     * The three customized and first-track strings start empty instead of null, but their setters
     * accept null.
     */
    private String customizedFrontImgUrl = "";

    private String customizedTitle = "";

    private String firstTrackId = "";

    /**
     * Uses getClass, so an instance of a subclass never equals a SearchAlbum even with the same
     * ids.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SearchAlbum that = (SearchAlbum) o;

        if (albumId != that.albumId) return false;
        return albumUid == that.albumUid;
    }

    public long getAlbumId() {
        return albumId;
    }

    public int getAlbumPlayCount() {
        return albumPlayCount;
    }

    public AlbumDetailRankInfo getAlbumRankInfoVO() {
        return albumRankInfoVO;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public int getAlbumType() {
        return albumType;
    }

    public long getAlbumUid() {
        return albumUid;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getCustomizedFrontImgUrl() {
        return customizedFrontImgUrl;
    }

    public String getCustomizedTitle() {
        return customizedTitle;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getFirstTrackId() {
        return firstTrackId;
    }

    public int getLabelType() {
        return labelType;
    }

    /**
     * Returns the stored list, which may be null and is not copied.
     */
    public List<String> getLabels() {
        return labels;
    }

    public int getLevel() {
        return level;
    }

    public List<String> getLevelLabels() {
        return levelLabels;
    }

    public long getPlayCount() {
        return playCount;
    }

    public long getSampleAlbumExpireTime() {
        return sampleAlbumExpireTime;
    }

    public String getShortIntro() {
        return shortIntro;
    }

    public long getSourceId() {
        return sourceId;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalRecordCount() {
        return totalRecordCount;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public int getVipType() {
        return vipType;
    }

    /**
     * Mixes the same two ids as equals, so equal objects always share a hash; each long is folded
     * to an int by XOR of its high and low 32 bits.
     */
    @Override
    public int hashCode() {
        // Example: albumId 5 gives 5, then albumUid 2 gives 31 * 5 + 2 = 157.
        int result = (int) (albumId ^ (albumId >>> 32));
        result = 31 * result + (int) (albumUid ^ (albumUid >>> 32));
        return result;
    }

    public boolean isAlbumTimeLimited() {
        return isAlbumTimeLimited;
    }

    /**
     * True for albumType 3; isPicBook checks 2, so the two can never both be true.
     */
    public boolean isExampleClass() {
        return albumType == 3;
    }

    public boolean isPicBook() {
        return albumType == 2;
    }

    public boolean isRead() {
        return isRead;
    }

    public boolean isSampleAlbumTimeLimited() {
        return isSampleAlbumTimeLimited;
    }

    /**
     * Only vipType 1 counts as VIP.
     */
    public boolean isVip() {
        return vipType == 1;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setAlbumPlayCount(int albumPlayCount) {
        this.albumPlayCount = albumPlayCount;
    }

    public void setAlbumRankInfoVO(AlbumDetailRankInfo albumRankInfoVO) {
        this.albumRankInfoVO = albumRankInfoVO;
    }

    /**
     * Setter name drops the is prefix of the field it writes.
     */
    public void setAlbumTimeLimited(boolean isAlbumTimeLimited) {
        this.isAlbumTimeLimited = isAlbumTimeLimited;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public void setAlbumType(int albumType) {
        this.albumType = albumType;
    }

    public void setAlbumUid(long albumUid) {
        this.albumUid = albumUid;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setCustomizedFrontImgUrl(String customizedFrontImgUrl) {
        this.customizedFrontImgUrl = customizedFrontImgUrl;
    }

    public void setCustomizedTitle(String customizedTitle) {
        this.customizedTitle = customizedTitle;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setFirstTrackId(String firstTrackId) {
        this.firstTrackId = firstTrackId;
    }

    public void setLabelType(int labelType) {
        this.labelType = labelType;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLevelLabels(List<String> levelLabels) {
        this.levelLabels = levelLabels;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    /**
     * Writes isRead, which isRead() returns.
     */
    public void setRead(boolean read) {
        isRead = read;
    }

    public void setSampleAlbumExpireTime(long sampleAlbumExpireTime) {
        this.sampleAlbumExpireTime = sampleAlbumExpireTime;
    }

    public void setSampleAlbumTimeLimited(boolean isSampleAlbumTimeLimited) {
        this.isSampleAlbumTimeLimited = isSampleAlbumTimeLimited;
    }

    public void setShortIntro(String shortIntro) {
        this.shortIntro = shortIntro;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalRecordCount(int totalRecordCount) {
        this.totalRecordCount = totalRecordCount;
    }

    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }
}
