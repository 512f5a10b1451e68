/*
 * Turns the picture book detail payload into a PictureBookDetail, replacing each null string with
 * an empty string and a null record list with an empty list. Tags are converted one by one through
 * bulkConvert. Payment info is derived from price and stays null when price is absent.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper

import com.ximalaya.ting.kid.domain.model.book.PictureBookDetail
import com.ximalaya.ting.kid.domain.model.payment.AlbumPaymentInfo

/**
 * Picture book detail from the response. richIntro, shareUrl and shareMiniProgramPath are filled
 * in by the caller before convert; records, the advertising place and the price are read as sent.
 */
class PictureBookDetailWrapper : BaseWrapper<PictureBookDetailWrapper.Data>() {

    class Data : Convertible<PictureBookDetail> {
        var albumId = 0L
        var albumUid = 0L
        var coverPath: String? = null
        var hasFreeTrack = false
        var isAuthorized = false
        var isTryout = false
        var albumType = 0
        var hbType = 0
        /**
         * isFinished is an int code; for payment info, convert treats only the value 2 as
         * finished.
         */
        var isFinished = 0
        var isSubscribe = false
        var playCount = 0
        var richIntro: String? = null
        var status = 0
        var subscriptionCount = 0L
        var shortIntro: String? = null
        var tagList: List<TagWrapper>? = null
        var title: String? = null
        var vipType = 0
        var labelType = 0
        var recordCount = 0L
        var recordList: ArrayList<PictureBookDetail.Record>? = null
        var advertisingPlace: PictureBookDetail.AdvertisingPlace? = null
        var price: PictureBookDetail.Price? = null
        var shareUrl: String? = null
        var shareMiniProgramPath: String? = null

        override fun convert(): PictureBookDetail {
            // Payment info exists only when price is present, built as AlbumDetailWrapper does.
            val albumPaymentInfo = price?.let {
                // hasDiscount is set to true whatever the prices are. The finished flag comes from
                // isFinished == 2, so an isFinished of 1 gives false.
                AlbumPaymentInfo.Builder()
                    .albumId(albumId)
                    .albumName(title)
                    .finished(isFinished == 2)
                    .price(it.rmbPrice)
                    .hasDiscount(true)
                    .vipPrice(it.vipRmbPrice)
                    .build()
            }
            // Arguments must follow PictureBookDetail's constructor order. Here advertisingPlace
            // and albumPaymentInfo can be null, while every string and the record list are
            // non-null.
            return PictureBookDetail(
                albumId,
                albumUid,
                coverPath ?: "",
                hasFreeTrack,
                isAuthorized,
                isTryout,
                albumType,
                hbType,
                isFinished,
                isSubscribe,
                playCount,
                richIntro ?: "",
                status,
                subscriptionCount,
                shortIntro ?: "",
                BaseWrapper.bulkConvert(tagList),
                title ?: "",
                vipType,
                labelType,
                recordCount,
                recordList ?: arrayListOf(),
                advertisingPlace,
                shareUrl ?: "",
                shareMiniProgramPath ?: "",
                albumPaymentInfo
            )
        }
    }
}
