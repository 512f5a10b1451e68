/*
 * Holds one album's details as received data and derives display and payment facts from them: pay
 * category from newPayType, type label from albumType, sold-out state from status, remaining
 * limited time from the later of two expiry stamps, and a payment info object from price. Missing
 * numbers are replaced by defaults such as 0 or -1 before comparing, so a null field yields false
 * or an empty label rather than an exception.
 */
package com.ximalaya.ting.kid.domain.model.album

import com.ximalaya.ting.kid.domain.model.payment.AlbumPaymentInfo
import kotlin.math.max

data class AlbumDetailsBean(
    val activityAction: String? = "",
    val activityUrl: String? = "",
    val albumId: Long?,
    val albumType: Int?,
    val albumUid: Long?,
    val awards: String? = "",
    val coverPath: String? = "",
    val createAt: String? = "",
    val expireTime: Long?,
    val hasFreeTrack: Boolean,
    val isAlbumTimeLimited: Boolean,
    val isAuthorized: Boolean,
    var isSubscibe: Boolean,
    val isClass: Boolean,
    val isClassContent:Int?,
    val isDeleted: Boolean,
    val isFinished: Int?,
    val isKnowledgeAlbum: Boolean,
    val isPurchased: Boolean,
    val isRead: Boolean,
    val isSampleAlbumTimeLimited: Boolean,
    val isTryout: Boolean,
    val labelType: Int?,
    val levelInfo: LevelInfoBean? = null,
    val newPayType: Int?, // 0免费 1vip 2付费 3会员且付费
    val publicationCoverPath: String? = "",
    val playCount: Long?,
    val price: AlbumPriceBean?,
    val title: String? = "",
    val shortIntro: String? = "",
    val subscriptionCount: Long?,
    val status: Int?,
    val sampleAlbumExpireTime: Long?,
    val sourceId: Long?,
    val trackCount: Int?,
    val userProcessStatus: Int?,
    val vipType: Int?,
    private var paymentInfo: AlbumPaymentInfo? = null
) {

    fun hasVipDiscount(): Boolean {
        price?.let {
            // A missing price counts as 0, so a null VIP price with an rmbPrice of 5 reports a
            // discount, while both missing gives 0 < 0, false.
            if ((it.vipRmbPrice ?: 0) < (it.rmbPrice
                    ?: 0)
            ) {
                return true
            }
        }
        return false
    }

    fun isVip(): Boolean {
        // A null newPayType makes this and the other three pay checks return false.
        return newPayType != null && newPayType == 1
    }

    fun isPayable(): Boolean {
        return newPayType != null && newPayType == 2
    }

    fun isFree(): Boolean {
        return newPayType != null && newPayType == 0
    }

    fun isVipAndPayable(): Boolean {
        return newPayType != null && newPayType == 3
    }

    fun getAlbumTypeTrack(): String {
        return when (albumType) {
            0 -> "专辑"
            1 -> "专辑+读"
            2 -> "绘本"
            3 -> "示范性课程"
            4 -> "老课程"
            5 -> "人教"
            6 -> "新的直播课"
            7 -> "1v1外教课"
            else -> ""
        }
    }

    fun isPicBook(): Boolean {
        return albumType != null && albumType == 2
    }

    /**
     * A null status becomes -1, so only an explicit 0 means sold out.
     */
    fun isSoldOut() = (status ?: -1) == 0

    fun isTimeLimitedAlbum(): Boolean {
        return isSampleAlbumTimeLimited || isAlbumTimeLimited
    }

    fun validateTimeLimitedDay(day: Int): Boolean {
        val expireTime = expireTime ?: 0L
        val sampleExpireTime = sampleAlbumExpireTime ?: 0L
        // Uses whichever expiry is later; a missing one counts as 0 and cannot win unless both are
        // missing, which makes leftTime negative.
        val leftTime = max(expireTime, sampleExpireTime) - System.currentTimeMillis()
        // For day = 3 the window is 0..259,200,000 ms: two days left passes, an already passed
        // expiry fails, and day = -1 passes unconditionally.
        return leftTime in 0..day * 24 * 60 * 60 * 1000L || day == -1
    }


    // Built from the price data; the stored constructor value only takes part in equals/hashCode/toString
    fun getPaymentInfo(): AlbumPaymentInfo? {
        if (price == null) return null
        return AlbumPaymentInfo.Builder()
            .albumId(albumId ?: 0)
            .albumName(title)
            .finished(isFinished == 2)
            .price(price.rmbPrice ?: 0)
            .hasDiscount(true)
            .vipPrice(price.vipRmbPrice ?: 0)
            .build()
    }

    /**
     * A null newPayType or any code outside 1 to 3 falls through to the free label.
     */
    fun getTracePaymentType() = when {
        isVip() -> "会员"
        isPayable() -> "单购"
        isVipAndPayable() -> "单购会员"
        else -> "免费"
    }

}
