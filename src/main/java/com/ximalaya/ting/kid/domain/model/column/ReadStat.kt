/*
 * Moves a reading-stat card's two counts and its background URL through a Parcel. The fields are
 * written as two ints and then a string, and the Parcel constructor reads them back in the same
 * order.
 */
package com.ximalaya.ting.kid.domain.model.column

import android.os.Parcel
import android.os.Parcelable

/**
 * 阅读统计卡片
 */
data class ReadStat(
        val days: Int,
        val worksCount: Int,
        val bgUrl: String
) : Parcelable {
    /**
     * bgUrl is written from a non-null property, so the !! holds for parcels that this class
     * produced.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(days)
        parcel.writeInt(worksCount)
        parcel.writeString(bgUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReadStat> {
        override fun createFromParcel(parcel: Parcel): ReadStat {
            return ReadStat(parcel)
        }

        override fun newArray(size: Int): Array<ReadStat?> {
            return arrayOfNulls(size)
        }
    }
}
