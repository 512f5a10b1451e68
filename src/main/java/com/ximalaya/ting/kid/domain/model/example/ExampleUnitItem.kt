/*
 * Holds one practice unit: ids tying it to subject, album, unit and instruction, display data,
 * star and completion state, plus exercises, UGC info, read record and play points. The boolean
 * getters read the raw type and finishStatus codes. The parcel methods pair up: writeToParcel
 * writes one int, and createFromParcel reads that int back and returns a new item with default
 * fields.
 */
package com.ximalaya.ting.kid.domain.model.example

import android.os.Parcel
import android.os.Parcelable

open class ExampleUnitItem : Parcelable {

    var id: Long = 0
    var subjectId: Long = 0
    var albumId: Long = 0
    var unitId: Long = 0
    var instructionId: Long = 0
    var title: String? = null
    var type: Int = 0 // 2:视频 ；1:音频
    var coverPath: String? = null
    var stars: Int = 0
    var finishStatus: Int = 0 // 1：完成
    var recordId: Long = 0
    var exercises: List<ExampleQuestion>? = null
    var ugcInfo: ExampleUgcInfo? = null // 练习ugc信息
    var read: ExampleReadRecord? = null
    var point: List<ExamplePlayPoint>? = null

    /**
     * Only code 1 counts as finished, so the default 0 means unfinished.
     */
    val isFinished: Boolean
        get() = finishStatus == 1

    /**
     * The default type 0 is neither video nor audio.
     */
    val isVideo: Boolean
        get() = type == 2

    val isAudio: Boolean
        get() = type == 1

    override fun toString(): String {
        // ugcInfo, read and point are left out of this text.
        return "ExampleUnitItem(id=$id, subjectId=$subjectId, albumId=$albumId, unitId=$unitId, instructionId=$instructionId, title=$title, type=$type, coverPath=$coverPath, stars=$stars, finishStatus=$finishStatus, recordId=$recordId, exercises=$exercises)"
    }

    override fun describeContents(): Int {
        // 0 because no file descriptors are written.
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExampleUnitItem?> = object : Parcelable.Creator<ExampleUnitItem?> {
            override fun createFromParcel(parcel: Parcel): ExampleUnitItem {
                parcel.readInt()
                return ExampleUnitItem()
            }

            override fun newArray(size: Int): Array<ExampleUnitItem?> {
                return arrayOfNulls<ExampleUnitItem>(size)
            }
        }
    }
}
