/*
 * Holds one calendar event's fields as nullable properties with defaults, so a caller sets only
 * what it needs. CalendarProvider reads only id, start, end, title, description, eventLocation,
 * rRule and advanceTime, where an advanceTime of -2 means no reminder.
 */
package com.ximalaya.ting.kid.util.calendar

data class CalendarEvent(
    var id: Long? = 0L,
    var calID: Long? = 0L,
    var title: String? = null,
    var description: String? = null,
    var eventLocation: String? = null,
    var displayColor: Int? = 0,
    var status: Int? = 0,
    var start: Long? = 0L,
    var end: Long? = 0L,
    var duration: String? = null,
    var eventTimeZone: String? = null,
    var eventEndTimeZone: String? = null,
    var allDay: Int? = 0,
    var accessLevel: Int? = 0,
    var availability: Int? = 0,
    var hasAlarm: Int? = 0,
    var rRule: String? = null,
    var rDate: String? = null,
    var hasAttendeeData: Int? = 0,
    var lastDate: Int? = 0,
    var organizer: String? = null,
    var is_Organizer: String? = null,
    var advanceTime: Int? = null,
    var reminders: List<Any>? = null
)
