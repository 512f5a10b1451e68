/*
 * Carries a URL, a file name and a MIME type through a Parcel as three nullable strings.
 */
package com.galtefen.android.selberen.bean

import android.os.Parcel
import android.os.Parcelable

data class PackageFile(
        val url: String?,
        val fileName: String?,
        val mimeType: String?) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(fileName)
        parcel.writeString(mimeType)
    }

    companion object CREATOR : Parcelable.Creator<PackageFile> {
        /**
         * Reads url, fileName and mimeType in the order writeToParcel wrote them. If either side
         * is reordered, the fields are silently swapped.
         */
        override fun createFromParcel(parcel: Parcel): PackageFile {
            return PackageFile(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PackageFile?> {
            return arrayOfNulls(size)
        }
    }


}
