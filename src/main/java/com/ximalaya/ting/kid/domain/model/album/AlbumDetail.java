/*
 * Extends Album with detail data: rich intro text, subscription and authorization state, payment
 * and ticket data, punch flags and an AlbumBeanExtra. It is built the same way as Album.
 * createBuilder returns an AlbumDetail.Builder, which extends Album.Builder, and build passes it
 * to the private constructor. That constructor calls super(builder), so Album's fields are set
 * first, and then copies the detail fields. The payment predicates are overridden to read
 * newPayType instead of Album's type. The time-limit methods compare the later of two expiry
 * timestamps with the current clock.
 */
package com.ximalaya.ting.kid.domain.model.album;

import com.ximalaya.ting.kid.domain.model.content.Content;
import com.ximalaya.ting.kid.domain.model.payment.AlbumPaymentInfo;

import java.io.Serializable;

public class AlbumDetail extends Album implements Serializable, Content {

    /**
     * Hides Album.createBuilder; calling it on AlbumDetail yields a builder whose build() returns
     * an AlbumDetail.
     */
    public static Builder createBuilder() {
        return new Builder();
    }

    public final String richIntro;
    public long subscription;
    public final boolean isAuthorized;
    public final String richIntroUrl;
    public final int status;
    public final boolean hasFreeTrack;

    public final String activityAction;
    public final String activityUrl;
    public final AlbumPaymentInfo albumPaymentInfo;
    public boolean isClass;
    public final AlbumReadRankInfo rankShow;
    public final boolean isPunchEnabled;
    public final String ticketContent;
    public final String ticketExpireTime;
    public final int ticketLabelType;
    public final String ticketLinkUrl;
    public final boolean shouldShowPunchEntrance;

    public final boolean highLevelContentAccessFlag;

    public final AlbumBeanExtra extra;

    /**
     * These four fields hide Album's fields of the same names. They are filled from
     * AlbumDetail.Builder's own copies through its overriding setters, and isTimeLimitedAlbum and
     * validateTimeLimitedDay read these copies. Code holding an Album-typed reference reads
     * Album's fields instead.
     */
    public final boolean isSampleAlbumTimeLimited;
    public final long sampleAlbumExpireTime;
    public final boolean isAlbumTimeLimited;
    public final long expireTime;

    /**
     * Hides Album.isPurchased; the overriding setPurchased in AlbumDetail.Builder fills this copy.
     */
    public final boolean isPurchased;
    //0免费 1vip 2单购 3vip+单购
    public final int newPayType;

    //是否是特殊的半浮层样式
    public final boolean isSpecialStyleSemiFloatingLayer;
    public final boolean isKnowledge;

    @Override
    public long getId() {
        return id;
    }

    /**
     * Adds a case for newPayType 3 that Album's version lacks. The order of tests doesn't change
     * the result, because each predicate matches one distinct code.
     */
    @Override
    public String getTracePaymentType() {
        if (isVip()) {
            return "会员";
        } else if (isPayable()) {
            return "单购";
        } else if (isVipAndPayable()) {
            return "单购会员";
        } else {
            return "免费";
        }
    }

    /**
     * Example: with type 1 and newPayType 0, this returns true and isVip returns false, while
     * Album.getTracePaymentType(type) would still report VIP.
     */
    @Override
    public boolean isFree() {
        return newPayType == TYPE_NORMAL;
    }

    @Override
    public boolean isPayable() {
        return newPayType == TYPE_PAYABLE;
    }

    @Override
    public boolean isSubscribed() {
        return isSubscribed;
    }

    @Override
    public boolean isVip() {
        return newPayType == TYPE_VIP;
    }

    @Override
    public boolean isVipAndPayable() {
        return newPayType == TYPE_VIP_AND_PAYABLE;
    }

    /**
     * Changes the isSubscribed field in place; the subscribe flag inherited from Album is separate
     * and is not touched.
     */
    @Override
    public void setSubscribed(boolean subscribed) {
        this.isSubscribed = subscribed;
    }


    /**
     * Only status 0 counts as sold out; any other value, including negatives, does not.
     */
    public boolean isSoldOut() {
        return status == 0;
    }

    /**
     * Set in the constructor from the builder; it is public, so it can also be changed directly as
     * well as through setSubscribed.
     */
    public boolean isSubscribed;


    /**
     * Private, so instances come only from Builder.build. super(builder) runs first, so Album's
     * fields and Name's id and name are set before the detail fields.
     */
    private AlbumDetail(Builder builder) {
        super(builder);
        this.isSubscribed = builder.isSubscribed;
        this.richIntro = builder.richIntro;
        this.subscription = builder.subscription;
        this.isAuthorized = builder.isAuthorized;
        this.richIntroUrl = builder.richIntroUrl;
        this.status = builder.status;
        this.hasFreeTrack = builder.hasFreeTrack;
        this.activityAction = builder.activityAction;
        this.activityUrl = builder.activityUrl;
        this.albumPaymentInfo = builder.albumPaymentInfo;
        this.isClass = builder.isClass;
        this.rankShow = builder.rankShow;
        this.isPunchEnabled = builder.isPunchEnabled;
        this.shouldShowPunchEntrance = builder.shouldShowPunchEntrance;
        this.ticketContent = builder.ticketContent;
        this.ticketExpireTime = builder.ticketExpireTime;
        this.ticketLabelType = builder.ticketLabelType;
        this.ticketLinkUrl = builder.ticketLinkUrl;
        this.highLevelContentAccessFlag = builder.highLevelContentFlag;
        this.extra = builder.extra;
        this.isSampleAlbumTimeLimited = builder.isSampleAlbumTimeLimited;
        this.sampleAlbumExpireTime = builder.sampleAlbumExpireTime;
        this.isAlbumTimeLimited = builder.isAlbumTimeLimited;
        this.expireTime = builder.expireTime;
        this.isPurchased = builder.isPurchased;
        this.newPayType = builder.newPayType;
        this.isSpecialStyleSemiFloatingLayer = builder.isSpecialStyleSemiFloatingLayer;
        this.isKnowledge = builder.isKnowledge;
    }

    /**
     * Adds detail-only fields to Album.Builder. Setters declared here return AlbumDetail.Builder,
     * but the overridden setters return Album.Builder. A chain that calls an override must
     * therefore call the detail setters before it, or cast back.
     */
    public static class Builder extends Album.Builder {

        private String richIntro;
        private long subscription;
        private boolean isAuthorized;
        private String richIntroUrl;
        private int status;
        private boolean hasFreeTrack;

        private boolean isSubscribed;

        private String activityAction;
        private String activityUrl;
        private AlbumPaymentInfo albumPaymentInfo;

        private boolean shouldShowPunchEntrance;

        private boolean isPunchEnabled;
        private AlbumReadRankInfo rankShow;
        public boolean isKnowledge;

        private String ticketContent;

        private String ticketExpireTime;

        private int ticketLabelType = 0;

        private String ticketLinkUrl;

        private boolean highLevelContentFlag;

        private AlbumBeanExtra extra;
        private boolean isClass;
        private boolean isSampleAlbumTimeLimited;
        private long sampleAlbumExpireTime;
        //专辑是否限时
        private boolean isAlbumTimeLimited;
        private long expireTime;
        private boolean isPurchased;
        //0免费 1vip 2单购 3vip+单购
        private int newPayType;

        public boolean isSpecialStyleSemiFloatingLayer;

        /**
         * Private, so inside this code a builder is obtained only through
         * AlbumDetail.createBuilder.
         */
        private Builder() {
            super();
        }

        /**
         * A covariant override, so createBuilder()...build() yields an AlbumDetail without a cast.
         */
        @Override
        public AlbumDetail build() {
            return new AlbumDetail(this);
        }

        public Builder isClass(boolean isClass) {
            this.isClass = isClass;
            return this;
        }

        public Builder setActivityAction(String activityAction) {
            this.activityAction = activityAction;
            return this;
        }

        public Builder setActivityUrl(String activityUrl) {
            this.activityUrl = activityUrl;
            return this;
        }

        /**
         * Writes this builder's own expireTime, the one AlbumDetail's constructor reads;
         * Album.Builder's field of that name is left unset.
         */
        @Override
        public Album.Builder setAlbumExpireTime(long expireTime) {
            this.expireTime = expireTime;
            return this;
        }

        public Builder setAlbumPaymentInfo(AlbumPaymentInfo albumPaymentInfo) {
            this.albumPaymentInfo = albumPaymentInfo;
            return this;
        }

        public Builder setAuthorized(boolean authorized) {
            isAuthorized = authorized;
            return this;
        }

        public Builder setExtra(AlbumBeanExtra extra) {
            this.extra = extra;
            return this;
        }

        public Builder setHasFreeTrack(boolean hasFreeTrack) {
            this.hasFreeTrack = hasFreeTrack;
            return this;
        }

        /**
         * Stored as highLevelContentFlag and copied by the constructor into the differently named
         * highLevelContentAccessFlag.
         */
        public Builder setHighLevelContentFlag(boolean flag) {
            this.highLevelContentFlag = flag;
            return this;
        }

        @Override
        public Album.Builder setIsAlbumTimeLimited(boolean isAlbumTimeLimited) {
            this.isAlbumTimeLimited = isAlbumTimeLimited;
            return this;
        }

        public AlbumDetail.Builder setIsKnowledge(boolean isKnowledge) {
            this.isKnowledge = isKnowledge;
            return this;
        }

        @Override
        public Album.Builder setIsSampleAlbumTimeLimited(boolean isSampleAlbumTimeLimited) {
            this.isSampleAlbumTimeLimited = isSampleAlbumTimeLimited;
            return this;
        }

        public Builder setIsSpecialStyleSemiFloatingLayer(boolean isSpecialStyleSemiFloatingLayer) {
            this.isSpecialStyleSemiFloatingLayer = isSpecialStyleSemiFloatingLayer;
            return this;
        }

        public AlbumDetail.Builder setNewPayType(int newPayType) {
            this.newPayType = newPayType;
            return this;
        }

        public Builder setPunchEnabled(boolean punchEnabled) {
            isPunchEnabled = punchEnabled;
            return this;
        }

        @Override
        public Album.Builder setPurchased(boolean isPurchased) {
            this.isPurchased = isPurchased;
            return this;
        }

        public Builder setRankShow(AlbumReadRankInfo rankShow) {
            this.rankShow = rankShow;
            return this;
        }


        public Builder setRichIntro(String richIntro) {
            this.richIntro = richIntro;
            return this;
        }

        public Builder setRichIntroUrl(String richIntroUrl) {
            this.richIntroUrl = richIntroUrl;
            return this;
        }

        @Override
        public Album.Builder setSampleAlbumExpireTime(long sampleAlbumExpireTime) {
            this.sampleAlbumExpireTime = sampleAlbumExpireTime;
            return this;
        }

        public Builder setShouldShowPunchEntrance(boolean shouldShowPunchEntrance) {
            this.shouldShowPunchEntrance = shouldShowPunchEntrance;
            return this;
        }

        public Builder setStatus(int status) {
            this.status = status;
            return this;
        }

        public Builder setSubscribed(boolean subscribed) {
            isSubscribed = subscribed;
            return this;
        }

        public Builder setSubscription(long subscription) {
            this.subscription = subscription;
            return this;
        }

        public Builder setTicketContent(String ticketContent) {
            this.ticketContent = ticketContent;
            return this;
        }

        public Builder setTicketExpireTime(String ticketExpireTime) {
            this.ticketExpireTime = ticketExpireTime;
            return this;
        }

        public Builder setTicketLabelType(int ticketLabelType) {
            this.ticketLabelType = ticketLabelType;
            return this;
        }

        public Builder setTicketLinkUrl(String ticketLinkUrl) {
            this.ticketLinkUrl = ticketLinkUrl;
            return this;
        }
    }

    /**
     * True if either the sample-album flag or the album time-limit flag is set on this
     * AlbumDetail.
     */
    public boolean isTimeLimitedAlbum() {
        return isSampleAlbumTimeLimited || isAlbumTimeLimited;
    }

    /**
     * Needs both a time-limited album and a passing day check. With day -1, any time-limited album
     * qualifies whatever its expiry.
     */
    public boolean isValidateLimitedAlbum(int day) {
        return isTimeLimitedAlbum() && validateTimeLimitedDay(day);
    }

    /**
     * Checks that the expiry has not passed and falls within day days from now; day -1 skips the
     * check.
     */
    public boolean validateTimeLimitedDay(int day) {
        // Takes the later of the two expiries, in epoch milliseconds, since the result is compared
        // with System.currentTimeMillis.
        long expireTime = Math.max(this.expireTime, this.sampleAlbumExpireTime);
        long millis = expireTime - System.currentTimeMillis();
        // Precedence makes this (millis >= 0 && millis <= window) || day == -1. Example: day 3
        // gives a window of 259,200,000 ms, so an expiry 2 days ahead passes, while one 4 days
        // ahead or one minute past fails. day * 24 * 60 * 60 is computed as an int before
        // widening, which stays in range only up to day 24855.
        return millis >= 0 && millis <= day * 24 * 60 * 60 * 1000L || day == -1;
    }


}
