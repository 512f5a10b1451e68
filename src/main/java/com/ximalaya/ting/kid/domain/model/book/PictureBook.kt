/*
 * Describes one picture book, with its cover, play path, detail, free page count, media and
 * durations, and language flags, and can be sent both through a Parcel and through Java
 * serialization.
 */
package com.ximalaya.ting.kid.domain.model.book

import android.os.Parcelable

import com.ximalaya.ting.kid.domain.model.ResId
import kotlinx.android.parcel.Parcelize

import java.io.Serializable

@Parcelize
data class PictureBook(
    val resId: ResId,
    val name: String,
    var data: String,
    val coverImage: String,
    val playPath: String,
    val pictureBookDetail: PictureBookDetail,
    val freePageCounts: Int,
    val mediaId: Long,
    val duration: Long,
    val tryoutLength: Long,
    val isMultiLanguageSupport: Boolean, // 是否支持多语言
    val isZh: Boolean // 当前语言
) : Parcelable, Serializable {

    companion object {
        /**
         * A fixed value makes Java deserialization check this number instead of a hash computed
         * from the class.
         */
        private const val serialVersionUID: Long = 1
    }
}
