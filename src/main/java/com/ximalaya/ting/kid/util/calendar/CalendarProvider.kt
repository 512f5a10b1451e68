/*
 * Writes events and their reminders into the system calendar through the CalendarContract content
 * provider and reports Long status codes: a positive event ID, 0, -1 for a generic failure or -2
 * for a missing calendar permission. saveEvent drives the flow. findEventId checks whether the
 * event's id already exists, and if so updateEvent rewrites the event row and then its reminder
 * rows. Otherwise getOrCreateCalendarId picks the first calendar or creates a local one, and a new
 * event row and reminder row are inserted. fillEventValues builds the columns for both insert and
 * update and calls buildRRule, which reuses the object's shared builder. Each write path checks
 * WRITE_CALENDAR on API 23 and later before touching the provider.
 */
package com.ximalaya.ting.kid.util.calendar

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.CalendarContract
import java.util.TimeZone

object CalendarProvider {
    private const val CALENDAR_ACCOUNT_NAME = "sampleapp"
    private const val CALENDAR_DISPLAY_NAME = "SAMPLEAPP的账户"
    private const val CALENDAR_ACCOUNT = "SAMPLEAPP"
    private const val CALENDAR_ACCOUNT_COLOR = "#515bd4" // 日历账户颜色
    /**
     * These codes are returned as Long, and deleteEvent returns them as Int. ERROR_SUCCEED also
     * means "no row matched" in updateEventRow and updateReminders.
     */
    private const val ERROR_PERMISSION = -2L
    private const val ERROR_GENERIC = -1L
    private const val ERROR_SUCCEED = 0L

    /**
     * Shared by every buildRRule call, which empties it first; toString hands back a separate
     * String, so a later call does not change an earlier result.
     */
    private val builder: StringBuilder = StringBuilder()

    // 更新已有事件时返回事件ID，新建成功返回 0，负数为错误码
    fun saveEvent(context: Context, calendarEvent: CalendarEvent): Long {
        // A null id is searched as -1, and the default id 0 is searched as is. Only a positive
        // result, meaning a row with that _ID exists, leads to an update.
        val eventId = findEventId(calendarEvent.id ?: -1, context)
        if (eventId > 0) {
            // updateEvent returns the event ID only when both the event row and at least one
            // reminder row were updated. A result of 0 or below falls through to inserting a new
            // row, for example when the event has no reminder rows.
            val updateRst = updateEvent(eventId, context, calendarEvent)
            if (updateRst > 0) return updateRst
        }
        // A -1 or -2 from the lookup or from calendar creation is passed straight back to the
        // caller.
        val calendarId = getOrCreateCalendarId(context)
        if (calendarId < 0) return calendarId
        val eventsUri = CalendarContract.Events.CONTENT_URI
        val remindersUri = CalendarContract.Reminders.CONTENT_URI
        val eventValues = ContentValues().apply {
            // CALENDAR_ID is set before fillEventValues so the new event goes into the calendar
            // just found or created. fillEventValues also copies the event's id into _ID.
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
        }
        fillEventValues(calendarEvent, eventValues)
        val insertResultUri: Uri?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissionResult =
                context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR)
            insertResultUri = if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                context.contentResolver.insert(eventsUri, eventValues)
            } else {
                return ERROR_PERMISSION
            }
        } else {
            insertResultUri = context.contentResolver.insert(eventsUri, eventValues)
        }
        // When an existing eventId was found but the update fell through, a null insert result is
        // tolerated, and the reminder is then attached to that eventId.
        if (eventId <= 0 && insertResultUri == null) return ERROR_GENERIC // edit 场景下 uri 可能为 null
        // -2 表示不设置提醒
        if (calendarEvent.advanceTime != -2) {
            val reminderId = if (insertResultUri != null) {
                // The new event's ID is the last path segment of the URI returned by insert.
                ContentUris.parseId(insertResultUri)
            } else {
                eventId
            }
            val reminderValues = ContentValues().apply {
                put(CalendarContract.Reminders.EVENT_ID, reminderId)
                put(CalendarContract.Reminders.MINUTES, calendarEvent.advanceTime)
                put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
            }
            val reminderUri = context.contentResolver.insert(remindersUri, reminderValues)
            // A failed reminder insert reports -1 even though the event row has already been
            // written.
            if (reminderUri == null) return ERROR_GENERIC
        }
        // A new insert reports 0 rather than the new event's ID.
        return ERROR_SUCCEED
    }

    // 返回第一个日历的 ID，没有日历时返回 -1，缺少读取权限时返回 -2
    @SuppressLint("Range")
    fun queryCalendarId(context: Context): Long {
        // The result stays -1 when the query returns no cursor or no rows; getOrCreateCalendarId
        // takes -1 as the cue to create a local calendar.
        var id: Long = -1
        val calendarsUri = CalendarContract.Calendars.CONTENT_URI
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            context.checkSelfPermission(Manifest.permission.READ_CALENDAR) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return ERROR_PERMISSION
        }
        // The query has no selection, so any calendar on the device qualifies, not only one made
        // by createLocalCalendar; the first row in provider order wins.
        val cursor = context.contentResolver.query(calendarsUri, null, null, null, null) ?: return id
        cursor.use {
            if (it.count > 0) {
                it.moveToFirst()
                id = it.getInt(it.getColumnIndex(CalendarContract.Calendars._ID)).toLong()
            }
        }
        return id
    }

    /**
     * Inserts a local, visible calendar owned by CALENDAR_ACCOUNT in the device's time zone.
     * Returns the new calendar ID, -1 when the provider returns no URI, or -2 without
     * WRITE_CALENDAR.
     */
    fun createLocalCalendar(context: Context): Long {
        val calendarsUri = CalendarContract.Calendars.CONTENT_URI
        val values = ContentValues().apply {
            put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            put(CalendarContract.Calendars.NAME, CALENDAR_ACCOUNT_NAME)
            put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDAR_ACCOUNT)
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_DISPLAY_NAME)
            put(CalendarContract.Calendars.CALENDAR_COLOR, Color.parseColor(CALENDAR_ACCOUNT_COLOR))
            put(
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                CalendarContract.Calendars.CAL_ACCESS_OWNER
            )
            put(CalendarContract.Calendars.VISIBLE, Integer.valueOf(1))
            put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().id)
            put(CalendarContract.Calendars.CAN_MODIFY_TIME_ZONE, Integer.valueOf(1))
            put(CalendarContract.Calendars.SYNC_EVENTS, Integer.valueOf(1))
            put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDAR_ACCOUNT)
            put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, Integer.valueOf(1))
            put(CalendarContract.Calendars.MAX_REMINDERS, Integer.valueOf(8))
            put(CalendarContract.Calendars.ALLOWED_REMINDERS, "0,1,2,3,4")
            put(CalendarContract.Calendars.ALLOWED_AVAILABILITY, "0,1,2")
            put(CalendarContract.Calendars.ALLOWED_ATTENDEE_TYPES, "0,1,2")
        }
        // The insert is marked as coming from a sync adapter for this local account; the account
        // name and type in the query must match the values put above.
        val insertUri = calendarsUri.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDAR_ACCOUNT)
            .appendQueryParameter(
                CalendarContract.Calendars.ACCOUNT_TYPE,
                CalendarContract.ACCOUNT_TYPE_LOCAL
            )
            .build()

        val insertResultUri: Uri?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissionResult =
                context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR)
            insertResultUri = if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                context.contentResolver.insert(insertUri, values)
            } else {
                return ERROR_PERMISSION
            }
        } else {
            insertResultUri = context.contentResolver.insert(insertUri, values)
        }
        if (insertResultUri == null) return ERROR_GENERIC
        // The new calendar's ID is parsed from the tail of the returned URI.
        return ContentUris.parseId(insertResultUri)
    }

    private fun deleteEventAndReminders(context: Context, eventId: Long): Int {
        val eventsUri = CalendarContract.Events.CONTENT_URI
        val remindersUri = CalendarContract.Reminders.CONTENT_URI

        val deleteFromEvents: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissionResult =
                context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR)
            deleteFromEvents = if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                context.contentResolver.delete(
                    eventsUri,
                    "(_id = ?)",
                    arrayOf(eventId.toString())
                )
            } else {
                return ERROR_PERMISSION.toInt()
            }
        } else {
            deleteFromEvents = context.contentResolver.delete(
                eventsUri,
                "(_id = ?)",
                arrayOf(eventId.toString())
            )
        }

        // The reminder delete is reached only after the permission check above has passed or been
        // skipped below API 23.
        val deleteFromReminders = context.contentResolver.delete(
            remindersUri,
            "(event_id = ?)",
            arrayOf(eventId.toString())
        )

        val totalCloudDocsRst = deleteFromEvents + deleteFromReminders
        // The two counts are summed and halved with integer division. For example, 1 event with 1
        // reminder gives 1, 1 event with 0 reminders gives 0, and 1 event with 2 reminders gives
        // 1.
        return totalCloudDocsRst / 2
    }

    /**
     * Passes straight through, so its result follows the halving rule in deleteEventAndReminders,
     * or is -2 on a missing permission.
     */
    fun deleteEvent(context: Context, eventId: Long): Int {
        return deleteEventAndReminders(context, eventId)
    }

    private fun buildRRule(
        rRule: String,
        startTime: Long,
        endTime: Long
    ): String {
        // Without clearing, the previous call's rule would remain in front of the new one.
        builder.delete(0, builder.length)
        // Only these exact strings are expanded; any other rule is stored unchanged. For the
        // BYDAY=xx;UNTIL= keys, the result is the key followed by the end of the end date's local
        // day, written in UTC as yyyyMMdd'T'HHmmss'Z'.
        return when (rRule) {
            "FREQ=WEEKLY;INTERVAL=2;WKST=SU;BYMONTHDAY =" -> {
                // Repeats every two weeks on the start's weekday, then appends ";UNTIL=".
                builder.append("FREQ=WEEKLY;INTERVAL=2;WKST=SU;BYDAY=")
                    .append(RecurrenceUtils.getWeekdayCode(startTime))
                    .append(";UNTIL=")
                    .append(RecurrenceUtils.formatUntilDate(endTime))
            }
            "FREQ=WEEKLY;INTERVAL=1;WKST=MO;BYDAY=TH;UNTIL=", "FREQ=WEEKLY;INTERVAL=1;WKST=MO;BYDAY=TU;UNTIL=",
            "FREQ=WEEKLY;INTERVAL=1;WKST=MO;BYDAY=WE;UNTIL=", "FREQ=WEEKLY;INTERVAL=1;WKST=MO;BYDAY=SA;UNTIL=",
            "FREQ=WEEKLY;INTERVAL=1;WKST=MO;BYDAY=SU;UNTIL=", "FREQ=WEEKLY;INTERVAL=1;WKST=MO;BYDAY=MO;UNTIL=",
            "FREQ=WEEKLY;INTERVAL=1;WKST=MO;BYDAY=FR;UNTIL=" -> {
                // For example, the BYDAY=TH key with an end time in a UTC+8 zone becomes the key
                // followed by an UNTIL stamp ending in T155959Z.
                builder.append(rRule)
                    .append(RecurrenceUtils.formatUntilDate(endTime))
            }
            "FREQ=WEEKLY;INTERVAL=1;WKST=SU;BYDAY=" -> {
                // Unlike the fixed BYDAY keys, this rule takes its weekday from the start time. A
                // Monday start gives "...BYDAY=MO;UNTIL=" followed by the end stamp.
                builder.append(rRule)
                    .append(RecurrenceUtils.getWeekdayCode(startTime))
                    .append(";UNTIL=")
                    .append(RecurrenceUtils.formatUntilDate(endTime))
            }
            else -> {
                // This return leaves the function directly, so an unmatched rule skips toString
                // and is stored exactly as given.
                return rRule
            }
        }.toString()
    }

    fun getOrCreateCalendarId(context: Context): Long {
        val calendarId = queryCalendarId(context)
        // Only -1 ("no calendar") triggers creation; a missing permission (-2) is returned as is.
        // A create failure is returned as -1 or -2.
        return if (calendarId == ERROR_GENERIC) createLocalCalendar(context) else calendarId
    }

    // 返回 >=0 表示查询成功，-1 表示查询到空事件计划 -2 表示权限异常
    @SuppressLint("Range")
    private fun findEventId(eventId: Long, context: Context): Long {
        val eventsUri = CalendarContract.Events.CONTENT_URI
        val projection = arrayOf(CalendarContract.Events._ID)
        // The id is bound as a string argument, so a search for -1 or 0 simply finds whatever row
        // has that _ID, usually none.
        val selectionArgs: Array<String> = arrayOf(eventId.toString())
        val cursor: Cursor?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Even this read-only query is gated on WRITE_CALENDAR rather than READ_CALENDAR, so
            // holding only read access yields -2.
            val permissionResult =
                context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR)
            cursor = if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                context.contentResolver.query(
                    eventsUri,
                    projection,
                    "(_id = ?)",
                    selectionArgs,
                    null
                )
            } else {
                return ERROR_PERMISSION
            }
        } else {
            cursor = context.contentResolver.query(
                eventsUri,
                projection,
                "(_id = ?)",
                selectionArgs,
                null
            )
        }
        // This -1 is the same code as "not found", so to saveEvent a failed query looks like a
        // missing event.
        if (cursor == null) return ERROR_GENERIC

        val insEvents = mutableListOf<CalendarEvent>()
        // The selection matches on _ID, so at most one row is expected; only the first ID is used.
        if (cursor.moveToFirst()) {
            do {
                val event = CalendarEvent().apply {
                    id = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events._ID))
                }
                insEvents.add(event)
            } while (cursor.moveToNext())
        }
        cursor.close()

        if (insEvents.size == 0) return -1

        return insEvents[0].id ?: -1
    }

    private fun fillEventValues(calendarEvent: CalendarEvent, values: ContentValues) {
        values.apply {
            // _ID comes from the caller's id on both the insert and the update path.
            put(CalendarContract.Events._ID, calendarEvent.id)
            put(CalendarContract.Events.DTSTART, calendarEvent.start)
            put(CalendarContract.Events.DTEND, calendarEvent.end)
            put(CalendarContract.Events.TITLE, calendarEvent.title)
            put(CalendarContract.Events.DESCRIPTION, calendarEvent.description)
            put(CalendarContract.Events.EVENT_LOCATION, calendarEvent.eventLocation)
            // The device's current time zone is used; the event's eventTimeZone field is not read.
            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
            put(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_DEFAULT)
            // Status, access level, availability and HAS_ALARM are fixed for every event, whatever
            // the matching CalendarEvent fields hold.
            put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_TENTATIVE)
            put(CalendarContract.Events.HAS_ALARM, 1)
            put(
                CalendarContract.Events.AVAILABILITY,
                CalendarContract.Events.AVAILABILITY_BUSY
            )
            val rRuleValue = calendarEvent.rRule
            // Without an rRule no RRULE column is written, so an update leaves any existing rule
            // in place.
            if (rRuleValue != null) {
                val rule = buildRRule(
                    rRule = rRuleValue,
                    startTime = calendarEvent.start ?: 0,
                    endTime = calendarEvent.end ?: 0
                )
                put(CalendarContract.Events.RRULE, rule)
            }
        }
    }

    // 局部更新事件，返回值 >0 表示更新成功，等于 0 表示未找到事件 其他错误码见 ERROR_*
    private fun updateEventRow(
        context: Context,
        eventId: Long,
        calendarEvent: CalendarEvent
    ): Long {
        val eventValues = ContentValues()
        val partUri = CalendarContract.Events.CONTENT_URI
        fillEventValues(calendarEvent = calendarEvent, values = eventValues)

        val updatedRows: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissionResult =
                context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR)
            updatedRows = if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                context.contentResolver.update(
                    partUri,
                    eventValues,
                    "(_id = ?)",
                    arrayOf(eventId.toString())
                )
            } else {
                return ERROR_PERMISSION
            }
        } else {
            updatedRows = context.contentResolver.update(
                partUri,
                eventValues,
                "(_id = ?)",
                arrayOf(eventId.toString())
            )
        }
        // Zero matched rows is reported as 0, which updateEvent maps to -1.
        if (updatedRows <= 0) return ERROR_SUCCEED
        return eventId
    }

    /**
     * Returns -1 if the event-row update did not succeed, including on a permission failure.
     * Otherwise it returns the reminder result: the eventId, 0 when the event has no reminder
     * rows, or -2.
     */
    fun updateEvent(eventId: Long, context: Context, newCalendarEvent: CalendarEvent): Long {
        val eventUpdateRst = updateEventRow(context, eventId, newCalendarEvent)
        if (eventUpdateRst <= 0) return ERROR_GENERIC

        return updateReminders(
            context = context,
            calendarEvent = newCalendarEvent,
            eventId = eventId
        )
    }

    private fun updateReminders(
        context: Context,
        calendarEvent: CalendarEvent,
        eventId: Long
    ): Long {
        val partRemindersUri = CalendarContract.Reminders.CONTENT_URI
        // Every reminder row of the event gets the same MINUTES. An advanceTime of -2 has no
        // special meaning here and is written like any other value.
        val reminderValues = ContentValues().apply {
            put(CalendarContract.Reminders.EVENT_ID, eventId)
            put(CalendarContract.Reminders.MINUTES, calendarEvent.advanceTime)
            put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
        }

        val updatedRows: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            updatedRows = if (context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                context.contentResolver.update(
                    partRemindersUri,
                    reminderValues,
                    "(event_id = ?)",
                    arrayOf(eventId.toString())
                )
            } else {
                return ERROR_PERMISSION
            }
        } else {
            updatedRows = context.contentResolver.update(
                partRemindersUri,
                reminderValues,
                "(event_id = ?)",
                arrayOf(eventId.toString())
            )
        }
        // Zero matched rows returns 0; no reminder is created on this path.
        if (updatedRows <= 0) return ERROR_SUCCEED
        return eventId
    }
}
