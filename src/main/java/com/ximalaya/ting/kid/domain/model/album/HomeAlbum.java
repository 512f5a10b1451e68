/*
 * Home-feed card that extends Album and picks each display value by contentType. Ad entries take
 * title, cover and ad label from albumAd and report 0 or false for icon, label, VIP type and
 * readability. Track entries differ from albums only in taking the title from track, and anything
 * else falls back to the inherited album fields. The nested Builder adds the three home-only
 * fields to Album.Builder, and build() passes itself to the constructor.
 */
package com.ximalaya.ting.kid.domain.model.album;

import com.ximalaya.ting.kid.domain.model.column.HomeAlbumAd;
import com.ximalaya.ting.kid.domain.model.column.IRecommendViewItem;
import com.ximalaya.ting.kid.domain.model.track.Track;

import java.io.Serializable;

/**
 * 首页展示的单位，内容可为专辑、音频或广告
 */
public class HomeAlbum extends Album implements Serializable, IRecommendViewItem {

    public static final int CONTENT_ALBUM = 0;

    public static final int CONTENT_TRACK = 1;

    public static final int CONTENT_AD = 2;

    /**
     * Compared against the CONTENT_ constants. Any value other than CONTENT_TRACK or CONTENT_AD is
     * treated like CONTENT_ALBUM by every getter below, including the default 0.
     */
    public int contentType;
    public HomeAlbumAd albumAd;
    public Track track;

    /**
     * super(builder) fills the inherited album fields first; the three home-only fields are then
     * copied from the same builder.
     */
    public HomeAlbum(Builder builder) {
        super(builder);
        this.track = builder.track;
        this.albumAd = builder.albumAd;
        this.contentType = builder.contentType;
    }

    @Override
    public String getCoverAdText() {
        if (contentType == CONTENT_AD) {
            // An ad with no albumAd yields "", whereas non-ad content yields null, so the two
            // cases come back different.
            return albumAd != null ? this.albumAd.getLabel() : "";
        }
        return null;
    }

    @Override
    public String getCoverPath() {
        if (contentType == CONTENT_AD) {
            return albumAd != null ? this.albumAd.getCover() : "";
        }
        // Track entries also land here and show the inherited album cover, not anything from
        // track.
        return coverImageUrl;
    }

    @Override
    public int getIconType() {
        if (contentType == CONTENT_AD) {
            return 0;
        }
        return albumType;
    }

    @Override
    public int getLabelType() {
        if (contentType == CONTENT_AD) {
            return 0;
        }
        return labelType;
    }

    @Override
    public long getSampleAlbumExpireTime() {
        return sampleAlbumExpireTime;
    }

    @Override
    public String getTitle() {
        if (contentType == CONTENT_TRACK) {
            // A track card with no track set shows an empty title instead of throwing.
            return track != null ? track.name : "";
        } else if (contentType == CONTENT_AD) {
            return albumAd != null ? albumAd.getName() : "";
        }
        return name;
    }

    @Override
    public int getVipType() {
        if (contentType == CONTENT_AD) {
            return 0;
        }
        return type;
    }

    @Override
    public boolean isRead() {
        if (contentType == CONTENT_AD) {
            return false;
        }
        return isReadSupported;
    }

    @Override
    public boolean isSampleAlbumTimeLimited() {
        return isSampleAlbumTimeLimited;
    }

    @Override
    public boolean showIcon() {
        // Returns true for every content type, ads included.
        return true;
    }

    public static class Builder extends Album.Builder {

        private Track track;
        private HomeAlbumAd albumAd;
        private int contentType;

        public Builder setContentType(int contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setHomeAlbumAd(HomeAlbumAd homeAlbumAd) {
            this.albumAd = homeAlbumAd;
            return this;
        }

        public Builder setTrack(Track track) {
            this.track = track;
            return this;
        }

        @Override
        public HomeAlbum build() {
            return new HomeAlbum(this);
        }
    }

}
