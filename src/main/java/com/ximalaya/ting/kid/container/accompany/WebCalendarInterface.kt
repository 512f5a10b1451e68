/*
 * Adds or deletes a system calendar event when a web page asks, and replies through a JSON
 * callback. handleRequest stores the callback name, parses the JSON into WebCalendarData and
 * checks the fields that the request type needs. It then hands off to requestPermissionsThen,
 * which acts at once when read and write calendar permissions are held and asks for them
 * otherwise. handleEvent dispatches to addEvent or deleteEvent, and sendResult reports ret 0 for
 * success or 1 for failure, plus whether the permissions are now held. Parse and provider
 * exceptions become failure replies instead of propagating.
 */
package com.ximalaya.ting.kid.container.accompany

import android.Manifest
import androidx.fragment.app.FragmentActivity
import com.talreto.common.android.lib.util.DialogUtil
import com.talreto.common.android.lib.util.GsonHelper
import com.talreto.common.android.lib.util.LogUtil
import com.talreto.common.android.lib.util.PermissionUtils
import com.talreto.common.android.lib.util.ResourceHelper
import com.ximalaya.ting.kid.TingApplication
import com.ximalaya.ting.kid.util.calendar.CalendarEvent
import com.ximalaya.ting.kid.util.calendar.CalendarProvider
import com.miroria.pad.tingkid.R

class WebCalendarInterface(private val bridgeCallback: WebBridgeCallback?) {

    companion object {

        private val calendarPermissions = arrayOf(
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
        )

        /**
         * Lets callers check or request the same two permissions this class depends on.
         */
        fun getPermissions() = calendarPermissions
    }

    /**
     * Overwritten by every handleRequest, and sendResult replies only to this name, so a newer
     * request redirects replies that are still pending.
     */
    private var callbackName: String? = null

    private fun addEvent(calendarData: WebCalendarData?): Boolean {
        try {
            // Missing fields fall back to id 0, an empty title and the current time for start and
            // end. Because handleRequest already rejects inserts without uniqueId, title or
            // startDate, only end, rRule and alarmOffset really take these defaults.
            val event = CalendarEvent(
                id = calendarData?.uniqueId ?: 0L,
                title = calendarData?.title ?: "",
                start = calendarData?.startDate ?: System.currentTimeMillis(),
                end = calendarData?.endDate ?: System.currentTimeMillis(),
                rRule = calendarData?.rfc2445String,
                advanceTime = calendarData?.alarmOffset ?: 0
            )
            // Success means saveEvent returned 0L, and any other value counts as a failure.
            return CalendarProvider.saveEvent(TingApplication.getAppContext(), event) == 0L
        } catch (e: Throwable) {
            LogUtil.error("WebCalendarInterface", e)
            return false
        }
    }

    private fun deleteEvent(id: Long?): Boolean {
        if (id == null) return false
        return try {
            // Same convention as addEvent: a return of 0 means the delete succeeded.
            CalendarProvider.deleteEvent(TingApplication.getAppContext(), id) == 0
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    // type 1 inserts an event, type 2 deletes one
    private fun handleEvent(type: Int, calendarData: WebCalendarData?) {
        when (type) {
            1 -> {
                sendResult(addEvent(calendarData))
            }
            2 -> {
                sendResult(deleteEvent(calendarData?.uniqueId))
            }
        }
    }

    /**
     * The data value is recomputed at reply time: 1 when both calendar permissions are granted, 0
     * otherwise, independent of result. Nothing is sent when the stored callback name is null or
     * blank.
     */
    private fun sendResult(result: Boolean, msg: String? = "") {
        val context = TingApplication.getAppContext()
        val hasPermission =
            PermissionUtils.hasAllPermissions(context, *calendarPermissions)
        val data = CalendarResData(
            when {
                hasPermission -> 1
                else -> 0
            }
        )
        if (!callbackName.isNullOrBlank()) {
            bridgeCallback?.doCallback(
                callbackName!!, GsonHelper.toJson(
                    WebBridgeResponse(
                        ret = if (result) 0 else 1,
                        msg = msg,
                        data = data
                    )
                )
            )
        }
    }

    fun handleRequest(
        activity: FragmentActivity,
        type: Int,
        json: String?,
        callbackName: String?
    ) {
        this.callbackName = callbackName
        // Null or blank JSON gets an immediate failure reply without touching permissions.
        if (json.isNullOrBlank()) {
            sendResult(false, "参数为空")
            return
        }
        try {
            val calendarData = GsonHelper.fromJson(
                json,
                WebCalendarData::class.java
            )
            // An insert needs uniqueId, a non-blank title and startDate, while a delete needs only
            // uniqueId. Any other type passes both checks, reaches handleEvent, matches no branch
            // and gets no reply.
            if (type == 1
                && (calendarData?.uniqueId == null || calendarData.title.isNullOrBlank() || calendarData.startDate == null)
            ) {
                sendResult(false, "缺少必要参数")
                return
            }
            if (type == 2 && calendarData?.uniqueId == null) {
                sendResult(false, "缺少必要参数")
                return
            }
            requestPermissionsThen(activity, type, calendarData)
        } catch (e: Throwable) {
            sendResult(false, e.message)
        }
    }

    private fun requestPermissionsThen(
        activity: FragmentActivity,
        type: Int,
        calendarData: WebCalendarData?
    ) {
        if (PermissionUtils.hasAllPermissions(
                activity,
                *calendarPermissions
            )
        ) {
            handleEvent(type, calendarData)
        } else {
            // Captured before the prompt, because another handleRequest may replace callbackName
            // while it is open. Restoring it sends the reply to the request that caused the
            // prompt.
            val requestCallbackName = callbackName
            PermissionUtils.requestPermissions(
                activity,
                calendarPermissions
            ) {
                if (PermissionUtils.allGranted(it)) {
                    callbackName = requestCallbackName
                    handleEvent(type, calendarData)
                } else {
                    // A denial sends no reply to the page. The permission dialog is shown only
                    // when shouldShowRationale is true for these permissions.
                    if (PermissionUtils.shouldShowRationale(
                            activity,
                            *getPermissions()
                        )
                    ) {
                        DialogUtil.showPermissionDialog(
                            activity,
                            ResourceHelper.getString(R.string.open_calendar_fail),
                            String.format(
                                ResourceHelper.getString(R.string.open_permission),
                                ResourceHelper.getString(R.string.app_name),
                                ResourceHelper.getString(R.string.permission_calendar)
                            )
                        )
                    }
                }
            }
        }
    }

}
