/*
 * Converts epoch milliseconds into the pieces of recurrence rules that CalendarProvider.buildRRule
 * uses: a two-letter weekday code and a UTC UNTIL timestamp. Each function reads the time in the
 * device's default time zone through a fresh Calendar or SimpleDateFormat, so no state is shared
 * between calls.
 */
package com.ximalaya.ting.kid.util.calendar

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.max

object RecurrenceUtils {

    fun getDayOfMonth(millis: Long): Int {
        val date = Date(millis)
        val calendar = Calendar.getInstance()
        calendar.time = date
        return calendar[Calendar.DAY_OF_MONTH]
    }

    fun formatDate(millis: Long): String {
        val date = Date(millis)
        // Formats in the device's default locale and time zone. formatUntilDate converts
        // the end of the local day to UTC separately.
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        return sdf.format(date)
    }

    fun formatUntilDate(millis: Long): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = millis
        // This moves to the last second of the local day; the formatter then prints that instant
        // in UTC. In a UTC+8 zone, 23:59:59 local prints as T155959Z on the same date, while in a
        // UTC-5 zone it rolls over to T045959Z on the next date.
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        val sdf = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.getDefault())
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return sdf.format(calendar.time)
    }

    fun getWeekdayCode(millis: Long): String? {
        val date = Date(millis)
        val calendar = Calendar.getInstance()
        calendar.time = date
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting 1 gives 0 to 6, which
        // matches toWeekdayCode's cases; for example, Wednesday is 4, becomes 3 and maps to "WE".
        return toWeekdayCode(max(calendar.get(Calendar.DAY_OF_WEEK) - 1, 0))
    }

    fun toWeekdayCode(weekday: Int): String? {
        when (weekday) {
            Calendar.SUNDAY - 1 -> return "SU"
            Calendar.MONDAY - 1 -> return "MO"
            Calendar.TUESDAY - 1 -> return "TU"
            Calendar.WEDNESDAY - 1 -> return "WE"
            Calendar.THURSDAY - 1 -> return "TH"
            Calendar.FRIDAY - 1 -> return "FR"
            Calendar.SATURDAY - 1 -> return "SA"
        }
        return null
    }
}
