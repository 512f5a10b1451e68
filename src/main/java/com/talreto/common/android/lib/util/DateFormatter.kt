/*
 * Formats millisecond epoch times as text using a caller-given SimpleDateFormat pattern; formatNow
 * passes the current time to formatDate.
 */
package com.talreto.common.android.lib.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateFormatter {

    fun formatNow(dateFormat: String): String {
        return formatDate(System.currentTimeMillis(), dateFormat)
    }

    fun formatDate(
        time: Long,
        dateFormat: String,
        local: Locale = Locale.getDefault(),
        timeZone: TimeZone? = null
    ): String {
        val date = Date(time)
        // A new formatter is built on every call, so callers share no formatter state; an invalid
        // pattern throws IllegalArgumentException. Without a time zone, the default zone is used.
        val format = SimpleDateFormat(dateFormat, local)
        if (timeZone != null) {
            format.timeZone = timeZone
        }
        return format.format(date)
    }
}
