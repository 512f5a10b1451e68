/*
 * Wraps a ReadStat together with an avatar, a name and a url for Parcel transport. writeToParcel
 * writes the nested ReadStat inline first and then the three strings, and the Parcel constructor
 * reads them back in that same order.
 */
package com.ximalaya.ting.kid.domain.model.column

import android.os.Parcel
import android.os.Parcelable

/**
 * 阅读统计海报
 */
data class ReadStatPoster(
        val readStat: ReadStat,
        val avatar: String,
        val name: String,
        val url: String
) : Parcelable {
    /**
     * The nested stat is read first through ReadStat's own creator, which must consume exactly the
     * two ints and one string that ReadStat writes before the strings here.
     */
    constructor(parcel: Parcel) : this(
            ReadStat.CREATOR.createFromParcel(parcel),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        readStat.writeToParcel(parcel, flags)
        parcel.writeString(avatar)
        parcel.writeString(name)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReadStatPoster> {
        override fun createFromParcel(parcel: Parcel): ReadStatPoster {
            return ReadStatPoster(parcel)
        }

        override fun newArray(size: Int): Array<ReadStatPoster?> {
            return arrayOfNulls(size)
        }
    }

}
