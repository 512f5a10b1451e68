/*
 * Lists what a playing-complete page hands off to its host: user actions such as exit, buying VIP,
 * payment, sharing and replay, each given the PictureBook on display. Actions that start playback
 * also take a ResId and a Long start position. Query methods give the page the current playing
 * position, whether the account is VIP and the text for its payment and VIP buttons.
 */
package com.ximalaya.ting.kid.picturebook

import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.book.PictureBook
import com.ximalaya.ting.kid.domain.model.payment.AlbumPaymentInfo

interface PlayingCompleteViewActionSupport {

    fun onExit(pictureBook: PictureBook)

    fun onBuyVip(pictureBook: PictureBook)

    fun onPlayNext(resId: ResId, position: Long, pictureBook: PictureBook)

    fun onPayment(pictureBook: PictureBook)

    fun onReplay(resId: ResId, position: Long, pictureBook: PictureBook)

    fun onShare(pictureBook: PictureBook)

    fun onPlayWithoutDataTrack(resId: ResId, position: Long, pictureBook: PictureBook)

    fun onMediaClick(resId: ResId, pictureBook: PictureBook)

    fun toPictureBookDetailPage(resId: ResId, pictureBook: PictureBook)

    fun getCurrentPlayingPosition(): Long

    fun isCurrentAccountVip(): Boolean

    /**
     * product is nullable, so implementations must produce a label even when no payment info
     * exists.
     */
    fun getPaymentButtonText(product: AlbumPaymentInfo?): CharSequence

    fun getVipButtonText(): CharSequence

    fun getVipButtonTextForPayment(product: AlbumPaymentInfo?): CharSequence
}
