/*
 * Sends an app name and an optional list of OffLinePackage items through a Parcel, and rebuilds
 * the object from it. The order is: the name, then a 1 or 0 flag for whether the list is non-null,
 * then the count and each package. The constructor reads the fields in the order writeToParcel
 * writes them.
 */
package com.galtefen.android.selberen.bean

import android.os.Parcel
import android.os.Parcelable

data class OffLineResponse(
        var appName: String?,
        var packages: List<OffLinePackage>?
) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            if (parcel.readInt() == 0) null
            else ArrayList<OffLinePackage>().also { list ->
                // size-prefixed list, matching writeToParcel
                repeat(parcel.readInt()) {
                    list.add(OffLinePackage.CREATOR.createFromParcel(parcel))
                }
            }
    ) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appName)
        // The list is present only when apply runs. The elvis branch runs only when packages is
        // null, because apply returns the non-null list.
        packages?.apply {
            parcel.writeInt(1)
            parcel.writeInt(this.size)
            forEach {
                it.writeToParcel(parcel, flags)
            }
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<OffLineResponse> {
        override fun createFromParcel(parcel: Parcel): OffLineResponse {
            return OffLineResponse(parcel)
        }

        override fun newArray(size: Int): Array<OffLineResponse?> {
            return arrayOfNulls(size)
        }
    }


}
