/*
 * Plain data holder for one recommended album: identifiers, title, cover address, play count, type
 * codes, description and the optional limit-free and activity identifiers, each with a getter and
 * setter. No logic runs on the values except that the limit-free identifier getter turns null or
 * empty into an empty string.
 */
package com.ximalaya.ting.kid.huawei.support.bloom.http.bean;

import android.text.TextUtils;

public class AlbumRecommend {

    private String albumId;
    private String albumTitle;
    private String albumCoverUrl;
    /**
     * A long, so play counts beyond the int range are kept.
     */
    private long playCount;
    private int vipType;
    private int albumType;
    private String description;
    private String limitFreeId;
    private String activityId;

    public String getActivityId() {
        return activityId;
    }

    public String getAlbumCoverUrl() {
        return albumCoverUrl;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public int getAlbumType() {
        return albumType;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns "" for both null and empty values, so callers can compare or concatenate without a
     * null check; the other String getters can still return null.
     */
    public String getLimitFreeId() {
        if (TextUtils.isEmpty(limitFreeId)) {
            return "";
        }
        return limitFreeId;
    }

    public long getPlayCount() {
        return playCount;
    }

    public int getVipType() {
        return vipType;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setAlbumCoverUrl(String albumCoverUrl) {
        this.albumCoverUrl = albumCoverUrl;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public void setAlbumType(int albumType) {
        this.albumType = albumType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLimitFreeId(String limitFreeId) {
        this.limitFreeId = limitFreeId;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }
}
