/*
 * Holds the detail of a picture-book album and carries it between Android components as a
 * Parcelable, and also as a Java Serializable. The parcel is written and read by hand, one value
 * at a time, so writeToParcel and createFromParcel must list the same values in the same order
 * with the same types. Lists are written as a count followed by their items. The optional
 * advertising place gets a 0 or 1 presence flag. The nested Record, AdvertisingPlace and Price
 * types each have their own parcel layout, and the outer parcel writes records and the advertising
 * place inline.
 */
package com.ximalaya.ting.kid.domain.model.book

import android.os.Parcel
import android.os.Parcelable
import com.ximalaya.ting.kid.domain.model.common.Tag
import com.ximalaya.ting.kid.domain.model.content.Content
import com.ximalaya.ting.kid.domain.model.payment.AlbumPaymentInfo
import java.io.Serializable

data class PictureBookDetail(
        val albumId: Long,
        val albumUid: Long,
        val coverPath: String,
        val hasFreeTrack: Boolean,
        val isAuthorized: Boolean,
        val isTryout: Boolean,
        val albumType: Int,
        val hbType: Int,
        val isFinished: Int,
        private var _isSubscribed: Boolean,
        val playCount: Int,
        val richIntro: String,
        val status: Int,
        val subscriptionCount: Long,
        val shortIntro: String,
        val tags: List<Tag>,
        val title: String,
        val vipType: Int,
        val labelType: Int,
        val recordCount: Long,
        val recordList: ArrayList<Record>,
        val advertisingPlace: AdvertisingPlace?,
        val shareUrl: String,
        val shareMiniProgramPath: String,
        val albumPaymentInfo: AlbumPaymentInfo?
) : Content, Serializable, Parcelable {
    /**
     * Content's id is the album id.
     */
    override val id get() = albumId

    /**
     * The value lives in a private constructor property, so copy, equals and hashCode include it,
     * while Content callers can still change it in place.
     */
    override var isSubscribed
        get() = _isSubscribed
        set(isSubscribed) {
            this._isSubscribed = isSubscribed
        }

    override fun describeContents() = 0

    /**
     * The order and types of writes here are the parcel format; any change needs the same change
     * in CREATOR.createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(albumId)
        parcel.writeLong(albumUid)
        parcel.writeString(coverPath)
        // Booleans travel as 1 or 0 ints and are read back as "!= 0", so true comes back as true.
        parcel.writeInt(if (hasFreeTrack) 1 else 0)
        parcel.writeInt(if (isAuthorized) 1 else 0)
        parcel.writeInt(if (isTryout) 1 else 0)
        parcel.writeInt(albumType)
        parcel.writeInt(hbType)
        parcel.writeInt(isFinished)
        // Reads through the property, which returns _isSubscribed.
        parcel.writeInt(if (isSubscribed) 1 else 0)
        parcel.writeInt(playCount)
        parcel.writeString(richIntro)
        parcel.writeInt(status)
        parcel.writeLong(subscriptionCount)
        parcel.writeString(shortIntro)
        // The count goes first so the reader knows how many serialized tags follow, for example 2
        // and then two Tag objects.
        parcel.writeInt(tags.size)
        tags.forEach { parcel.writeSerializable(it) }
        parcel.writeString(title)
        parcel.writeInt(vipType)
        parcel.writeInt(labelType)
        parcel.writeLong(recordCount)
        parcel.writeInt(recordList.size)
        recordList.forEach { it.writeToParcel(parcel, flags) }
        // A 0 marks a missing advertising place, and no fields follow it; a 1 is followed by its
        // three strings.
        if (null == advertisingPlace) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            advertisingPlace.writeToParcel(parcel, flags)
        }
        parcel.writeString(shareUrl)
        parcel.writeString(shareMiniProgramPath)
        // writeParcelable records a null itself, so no separate presence flag is needed here.
        parcel.writeParcelable(albumPaymentInfo, flags)
    }

    /**
     * Linear scan returning the first record with a matching id, or null if none matches; with
     * duplicate ids the earliest wins.
     */
    fun getRecord(recordId: Long): Record? {
        return recordList.firstOrNull { it.recordId == recordId }
    }

    /**
     * vipType 0 is free and 1 is VIP; any other value, say 2, makes both checks false.
     */
    fun isFreeContent() = vipType == 0

    fun isVipContent() = vipType == 1

    fun isSoldOut() = status == 0

    fun isSingleBook() = hbType == 0

    companion object CREATOR : Parcelable.Creator<PictureBookDetail> {

        /**
         * Arguments are read in constructor order, mirroring writeToParcel. The "!!" on strings
         * holds because those fields are non-null Strings when written.
         */
        override fun createFromParcel(parcel: Parcel) = PictureBookDetail(parcel.readLong(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readLong(),
                parcel.readString()!!,
                mutableListOf<Tag>().also {
                    // Reads the tag count written before the tags, then reads that many
                    // Serializable values as Tag.
                    val size = parcel.readInt()
                    for (i in 0 until size) it.add(parcel.readSerializable() as Tag)
                },
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readLong(),
                arrayListOf<Record>().also {
                    // The range is built once, so the record count is read a single time before
                    // the records that follow it.
                    for (i in 0 until parcel.readInt()) {
                        it.add(Record.CREATOR.createFromParcel(parcel))
                    }
                },
                if (parcel.readInt() == 0) {
                    null
                } else {
                    AdvertisingPlace.CREATOR.createFromParcel(parcel)
                },
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readParcelable(PictureBookDetail::class.java.classLoader))

        override fun newArray(size: Int) = arrayOfNulls<PictureBookDetail>(size)
    }

    /**
     * One record in the album. It is written inline within the outer parcel and read back by
     * Record.CREATOR.createFromParcel, so its field order must stay in step on both sides.
     */
    data class Record(
            val albumId: Long,
            val recordId: Long,
            val recordTitle: String?,
            val coverPath: String?,
            val vipType: Int,
            var labelType: Int,
            val freeType: Int,
            val freePages: Int,
            val isTryOut: Boolean,
            val isAuthorized: Boolean
    ) : Serializable, Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(albumId)
            parcel.writeLong(recordId)
            // Nullable strings are written as they are and read back without "!!", so null
            // survives the round trip.
            parcel.writeString(recordTitle)
            parcel.writeString(coverPath)
            parcel.writeInt(vipType)
            parcel.writeInt(labelType)
            parcel.writeInt(freeType)
            parcel.writeInt(freePages)
            parcel.writeInt(if (isTryOut) 1 else 0)
            parcel.writeInt(if (isAuthorized) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<Record> {

            override fun createFromParcel(parcel: Parcel): Record {
                // Ten reads in constructor order; the last two ints become isTryOut and
                // isAuthorized.
                return Record(parcel.readLong(), parcel.readLong(), parcel.readString(), parcel.readString(),
                        parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(),
                        parcel.readInt() != 0, parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<Record?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Three nullable strings, written and read in the order icon, description, link.
     */
    data class AdvertisingPlace(
            val icon: String?, val description: String?, val link: String?
    ) : Serializable, Parcelable {
        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(icon)
            parcel.writeString(description)
            parcel.writeString(link)
        }

        companion object CREATOR : Parcelable.Creator<AdvertisingPlace> {
            override fun createFromParcel(parcel: Parcel) = AdvertisingPlace(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<AdvertisingPlace>(size)
        }
    }

    /**
     * Two longs, written and read in the order rmbPrice, vipRmbPrice.
     */
    data class Price(val rmbPrice: Long, val vipRmbPrice: Long) : Serializable, Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(rmbPrice)
            parcel.writeLong(vipRmbPrice)
        }

        companion object CREATOR : Parcelable.Creator<Price> {
            override fun createFromParcel(parcel: Parcel) = Price(parcel.readLong(), parcel.readLong())

            override fun newArray(size: Int) = arrayOfNulls<Price>(size)
        }
    }
}
