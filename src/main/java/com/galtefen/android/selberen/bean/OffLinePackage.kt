/*
 * Describes one module package and its optional list of PackageFile entries, and makes it
 * Parcelable by hand. writeToParcel writes the five strings and then the list, and CREATOR reads
 * them back in exactly that order. A field added on one side must be added at the same position on
 * the other side, or every later read will be misaligned. Each file entry is written and read by
 * PackageFile's own parcel methods.
 */
package com.galtefen.android.selberen.bean

import android.os.Parcel
import android.os.Parcelable

data class OffLinePackage(
    val moduleName: String?,
    val appModuleStatus: String?,
    val version: String?,
    val url: String?,
    val hash: String?,
    val files: List<PackageFile>?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(moduleName)
        parcel.writeString(appModuleStatus)
        parcel.writeString(version)
        parcel.writeString(url)
        parcel.writeString(hash)
        if (files == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The count comes before the entries so the reader knows how many PackageFile records
            // to read. An empty list writes 1 and then 0, and it reads back as an empty list, not
            // as null.
            parcel.writeInt(files.size)
            files.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OffLinePackage> {
        override fun createFromParcel(parcel: Parcel): OffLinePackage {
            val moduleName = parcel.readString()
            val appModuleStatus = parcel.readString()
            val version = parcel.readString()
            val url = parcel.readString()
            val hash = parcel.readString()
            // A leading 0 marks a null file list
            val files = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                ArrayList<PackageFile>(size).apply {
                    repeat(size) {
                        this.add(PackageFile.createFromParcel(parcel))
                    }
                }
            }
            return OffLinePackage(moduleName, appModuleStatus, version, url, hash, files)
        }

        override fun newArray(size: Int): Array<OffLinePackage?> {
            return arrayOfNulls(size)
        }
    }
}
