/*
 * Kept record wrapping a required, non-null list of PlayRecord entries.
 */
package com.ximalaya.ting.kid.container.accompany

import androidx.annotation.Keep

import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord

@Keep
data class PlayRecordInfo(
        val playRecordList : List<PlayRecord>
)
