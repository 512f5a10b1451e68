/*
 * Describes one track as a value built through the nested Builder, extending Name so that the
 * Builder's id and name go to the super constructor. createBuilder hands out an empty Builder,
 * chained setters fill it, and build passes it to the private constructor, which copies each
 * field. Equality rests on id alone. The helpers getDisplayName, isPayable, isVip, isReadable and
 * hasRichIntro each derive their answer from one or two fields. Only hasUgcRecord stays assignable
 * after construction.
 */
package com.ximalaya.ting.kid.domain.model.track;

import android.text.TextUtils;

import com.ximalaya.ting.kid.domain.model.common.Name;

import java.io.Serializable;

public class Track extends Name implements Serializable {

    public final long ownerId;
    public final int sampleDuration;
    public final int duration;
    /**
     * Prices are kept as the strings that were set, with no parsing or formatting in this class.
     */
    public final String price;
    public final String displayPrice;
    public final String vipPrice;
    public final String displayVipPrice;
    public final String discountPrice;
    public final String displayDiscountPrice;
    public final boolean isFreeForVip;
    public final boolean isVideo;
    public final boolean isPublic;
    public final boolean needCharge;
    public final boolean isCopyrightReserved;
    public final String createTime;
    public final int episodeNo;
    public final long playTimes;
    public final boolean isSample;
    /**
     * isVip checks this for 1 and isPayable checks it for 2; any other value, the default 0
     * included, makes both false.
     */
    public final int type;
    public final long albumId;
    public final int totalLength;
    public final long recordId;
    public final int aacv164Size;
    public final int aacv224Size;
    public final String displayName;
    public final boolean isSoldOut;
    public final int hasRichIntro;
    public final int recordType; //专辑类型  1--绘本
    /**
     * Non-final, so it can be changed on a built Track; every other field declared here is final.
     */
    public boolean hasUgcRecord; // 是否有ugc录音

    public static Builder createBuilder() {
        return new Builder();
    }

    /**
     * Compares only id, so two Tracks with the same id but different names or prices are equal;
     * null or any object that is not a Track returns false before the cast.
     */
    @Override
    public boolean equals(Object obj) {
        if (null == obj) return false;

        if (!(obj instanceof Track)) return false;

        return id == (((Track) obj).id);
    }

    /**
     * Falls back to name when displayName is null or empty, since TextUtils.isEmpty treats both
     * alike; for example displayName "" and name "Song" gives "Song".
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(displayName) ? name : displayName;
    }

    /**
     * Only the exact value 1 counts as true.
     */
    public boolean hasRichIntro() {
        return hasRichIntro == 1;
    }

    /**
     * 单点购可播放
     */
    public boolean isPayable() {
        return type == 2;
    }

    /**
     * Only recordType 1 returns true; the Builder default 0 returns false.
     */
    public boolean isReadable() {
        return recordType == 1;
    }

    /**
     * vip可播放
     */
    public boolean isVip() {
        // Shares the type field with isPayable, so a Track is never both VIP-playable and payable.
        return type == 1;
    }

    /**
     * Passes id and name up to Name first, because Java requires the super call before any field
     * assignment, then copies the remaining fields one to one from the Builder.
     */
    private Track(Builder builder) {
        super(builder.id, builder.name);
        ownerId = builder.ownerId;
        sampleDuration = builder.sampleDuration;
        duration = builder.duration;
        price = builder.price;
        displayPrice = builder.displayPrice;
        vipPrice = builder.vipPrice;
        displayVipPrice = builder.displayVipPrice;
        discountPrice = builder.discountPrice;
        displayDiscountPrice = builder.displayDiscountPrice;
        isFreeForVip = builder.isFreeForVip;
        isVideo = builder.isVideo;
        isPublic = builder.isPublic;
        needCharge = builder.needCharge;
        isCopyrightReserved = builder.isCopyrightReserved;
        createTime = builder.createTime;
        episodeNo = builder.episodeNo;
        playTimes = builder.playTimes;
        isSample = builder.isSample;
        type = builder.type;
        albumId = builder.albumId;
        totalLength = builder.totalLength;
        recordId = builder.recordId;
        aacv164Size = builder.aacv164Size;
        aacv224Size = builder.aacv224Size;
        displayName = builder.displayName;
        isSoldOut = builder.isSoldOut;
        hasRichIntro = builder.hasRichIntro;
        recordType = builder.recordType;
        hasUgcRecord = builder.hasUgcRecord;
    }

    /**
     * Collects values for Track; unset fields keep Java defaults (0, false, null), and each setter
     * stores its value without checks and returns this for chaining.
     */
    public static final class Builder {
        private long id;
        private String name;
        private long ownerId;
        private int sampleDuration;
        private int duration;
        private String price;
        private String displayPrice;
        private String vipPrice;
        private String displayVipPrice;
        private String discountPrice;
        private String displayDiscountPrice;
        private boolean isFreeForVip;
        private boolean isVideo;
        private boolean isPublic;
        private boolean needCharge;
        private boolean isCopyrightReserved;
        private String createTime;
        private int episodeNo;
        private long playTimes;
        private boolean isSample;
        private int type;
        private long albumId;
        private int totalLength;
        private long recordId;
        private int aacv164Size;
        private int aacv224Size;
        private String displayName;
        private boolean isSoldOut;
        private int hasRichIntro;
        private int recordType;
        private boolean hasUgcRecord;
        private boolean isZh = true;

        private Builder() {
        }

        /**
         * Each call creates a new Track from the current values, so one Builder can produce
         * several Tracks.
         */
        public Track build() {
            return new Track(this);
        }

        /**
         * Returns the raw displayName, without the fallback to name that Track.getDisplayName
         * applies.
         */
        public String getDisplayName() {
            return displayName;
        }

        public boolean isSoldOut() {
            return isSoldOut;
        }

        public Builder setAacv164Size(int aacv164Size) {
            this.aacv164Size = aacv164Size;
            return this;
        }

        public Builder setAacv224Size(int aacv224Size) {
            this.aacv224Size = aacv224Size;
            return this;
        }

        public Builder setAlbumId(long albumId) {
            this.albumId = albumId;
            return this;
        }

        public Builder setCreateTime(String createTime) {
            this.createTime = createTime;
            return this;
        }

        public Builder setDiscountPrice(String discountPrice) {
            this.discountPrice = discountPrice;
            return this;
        }

        public Builder setDisplayDiscountPrice(String displayDiscountPrice) {
            this.displayDiscountPrice = displayDiscountPrice;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder setDisplayPrice(String displayPrice) {
            this.displayPrice = displayPrice;
            return this;
        }

        public Builder setDisplayVipPrice(String displayVipPrice) {
            this.displayVipPrice = displayVipPrice;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setEpisodeNo(int episodeNo) {
            this.episodeNo = episodeNo;
            return this;
        }

        public Builder setHasRichIntro(int hasRichIntro) {
            this.hasRichIntro = hasRichIntro;
            return this;
        }

        public Builder setHasUgcRecord(boolean hasUgcRecord) {
            this.hasUgcRecord = hasUgcRecord;
            return this;
        }

        /**
         * This becomes the id that Track.equals compares, so tracks meant to be distinct need
         * distinct ids.
         */
        public Builder setId(long id) {
            this.id = id;
            return this;
        }

        public Builder setIsCopyrightReserved(boolean copyrightReserved) {
            isCopyrightReserved = copyrightReserved;
            return this;
        }

        public Builder setIsFreeForVip(boolean freeForVip) {
            isFreeForVip = freeForVip;
            return this;
        }

        public Builder setIsPublic(boolean aPublic) {
            isPublic = aPublic;
            return this;
        }

        public Builder setIsVideo(boolean video) {
            isVideo = video;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setNeedCharge(boolean needCharge) {
            this.needCharge = needCharge;
            return this;
        }

        public Builder setOwnerId(long ownerId) {
            this.ownerId = ownerId;
            return this;
        }

        public Builder setPlayTimes(long playTimes) {
            this.playTimes = playTimes;
            return this;
        }

        public Builder setPrice(String price) {
            this.price = price;
            return this;
        }

        public Builder setRecordId(long recordId) {
            this.recordId = recordId;
            return this;
        }

        public Builder setRecordType(int recordType) {
            this.recordType = recordType;
            return this;
        }

        public Builder setSample(boolean sample) {
            isSample = sample;
            return this;
        }

        public Builder setSampleDuration(int sampleDuration) {
            this.sampleDuration = sampleDuration;
            return this;
        }

        public Builder setSoldOut(boolean soldOut) {
            isSoldOut = soldOut;
            return this;
        }

        public Builder setTotalLength(int totalLength) {
            this.totalLength = totalLength;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setVipPrice(String vipPrice) {
            this.vipPrice = vipPrice;
            return this;
        }
    }
}
