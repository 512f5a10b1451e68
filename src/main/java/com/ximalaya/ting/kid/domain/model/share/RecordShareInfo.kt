/*
 * Holds a recording's album and record ids, read type and score for sharing.
 */
package com.ximalaya.ting.kid.domain.model.share

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class RecordShareInfo(
    val albumId: Long,
    val recordId: Long,
    val dataTracking: String,
    val readType: Int,
    val score: Int,
    val dataTrackRecordId: Long? = 0
) : Parcelable
