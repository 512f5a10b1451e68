/*
 * Maps an album-detail response onto the domain AlbumDetail. convert first builds the payment info
 * from the nested price block and the read-ranking info from the nested rank block. It then feeds
 * them, the converted tags and the plain fields into one AlbumDetail builder. The nested ranking
 * wrappers convert the ranking block as a whole and each ranked reader within it.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.domain.model.album.AlbumReadRankInfo;
import com.ximalaya.ting.kid.domain.model.album.LevelInfo;
import com.ximalaya.ting.kid.domain.model.payment.AlbumPaymentInfo;

import java.util.List;

public class AlbumDetailWrapper implements Convertible<AlbumDetail> {

    public PaymentWrapper price;
    public String coverPath;
    public String richIntro;
    public String title;

    public String createAt;
    public String shortIntro;
    public long albumUid;
    public long albumId;
    public int trackCount;
    public int vipType;
    public int albumType;
    public long playCount;
    public long subscriptionCount;

    public List<TagWrapper> tagList;

    public boolean isDeleted;
    public boolean isAuthorized;
    public AlbumReadRankInfoWrapper rankShow;
    public String activityUrl;
    public boolean isFree;
    public boolean isPaid;
    public boolean isClass;
    public boolean isRead;
    /** 2 means finished */
    public int isFinished;
    public String activityAction;
    public int status;
    public boolean isSubscibe;
    public boolean hasFreeTrack;
    public String richIntroUrl;
    public int labelType;
    public int sourceType;
    public long sourceId;
    public int signType;
    public long signAlbumActivityId;
    public LevelInfo levelInfo;

    @Override
    public AlbumDetail convert() {
        // Payment info exists only when the price block is present, and hasDiscount is always set
        // true. isFinished becomes a boolean by comparing it with 2, so 0, 1 or 3 all count as
        // unfinished.
        AlbumPaymentInfo albumPaymentInfo = price != null ? new AlbumPaymentInfo.Builder()
                .albumId(albumId)
                .albumName(title)
                .finished(isFinished == 2)
                .price(price.rmbPrice)
                .hasDiscount(true)
                .vipPrice(price.vipRmbPrice)
                .build() : null;
        // A missing rankShow gives a null rank info, not an empty one.
        AlbumReadRankInfo readRankInfo = rankShow != null ? rankShow.convert() : null;
        // The build result is cast to AlbumDetail, so createBuilder must build that type or a
        // ClassCastException follows. Punch is enabled for any nonzero signType, and the entrance
        // also needs a nonzero signAlbumActivityId; e.g. signType 1 with activity 0 enables punch
        // but hides the entrance.
        return (AlbumDetail) AlbumDetail.createBuilder()
                .isClass(isClass)
                .setAlbumPaymentInfo(albumPaymentInfo)
                .setPunchEnabled(signType != 0)
                .setShouldShowPunchEntrance(signType != 0 && signAlbumActivityId != 0)
                .setRankShow(readRankInfo)
                .setActivityAction(activityAction)
                .setActivityUrl(activityUrl)
                .setStatus(status)
                .setHasFreeTrack(hasFreeTrack)
                .setSubscription(subscriptionCount)
                .setRichIntroUrl(richIntroUrl)
                .setAuthorized(isAuthorized)
                .setRichIntro(richIntro)
                .setSubscribed(isSubscibe)
                .setId(albumId)
                .setCoverImageUrl(coverPath)
                .setCreateTime(createAt)
                .setType(vipType)
                .setBriefIntro(shortIntro)
                .setTrackCount(trackCount)
                .setPlayTimes(playCount)
                .setIsFinished(isFinished == 2)
                .setAlbumType(albumType)
                .setTags(BaseWrapper.bulkConvert(tagList))
                .setUid(albumUid)
                .setName(title)
                .setReadSupported(isRead)
                .setLabelType(labelType)
                .setLevelInfo(levelInfo)
                .build();
    }

    /**
     * Price pair copied into AlbumPaymentInfo as price and vipPrice, with no unit change.
     */
    public static class PaymentWrapper {
        public long rmbPrice;
        public long vipRmbPrice;
    }

    /**
     * Ranking block whose private fields have no setters here. readCount is a boxed Long, so it
     * stays null if never set.
     */
    public static class AlbumReadRankInfoWrapper implements Convertible<AlbumReadRankInfo> {

        private List<ReadRankWrapper> ranks;
        private Long readCount;
        private String actionUrl;

        @Override
        public AlbumReadRankInfo convert() {
            return new AlbumReadRankInfo(BaseWrapper.bulkConvert(ranks), readCount, actionUrl);
        }
    }

    /**
     * One ranked reader, converted into AlbumReadRankInfo.ReadRank from nickName, logoPic and rank
     * in that order.
     */
    public static class ReadRankWrapper implements Convertible<AlbumReadRankInfo.ReadRank> {

        public String nickName;
        public String logoPic;
        public int rank;

        @Override
        public AlbumReadRankInfo.ReadRank convert() {
            return new AlbumReadRankInfo.ReadRank(nickName, logoPic, rank);
        }
    }
}
