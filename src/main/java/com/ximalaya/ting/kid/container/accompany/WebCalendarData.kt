/*
 * Kept calendar entry whose fields are all nullable and default to 0 or an empty string, so any
 * field may be omitted.
 */
package com.ximalaya.ting.kid.container.accompany

import androidx.annotation.Keep

@Keep
data class WebCalendarData(
        val uniqueId: Long? = 0,
        val title: String? = "",
        val startDate: Long? = 0,
        val endDate: Long? = 0,
        val alarmOffset: Int? = 0,
        val notes: String? = "",
        val rfc2445String: String? = ""
)
