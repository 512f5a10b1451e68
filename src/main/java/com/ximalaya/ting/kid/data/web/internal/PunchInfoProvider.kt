/*
 * Exposes a local SQLite punch_info table through a ContentProvider, with URIs made by the
 * companion helpers that carry user_id and entry_id as query parameters. Reads match one entry or
 * list a user's pending items. Inserts replace rows, and delete/update are only maintenance
 * actions on fixed paths. Every write, and every delete call even with no match, schedules a
 * change notification on the notification URI. These notifications are coalesced on the main
 * looper.
 */
package com.ximalaya.ting.kid.data.web.internal

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.text.format.DateUtils
import com.ximalaya.ting.kid.baseutils.Logger2
import java.util.TimeZone

class PunchInfoProvider : ContentProvider() {

    /**
     * Runs the change notification on the main thread, however many binder threads are writing.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val notifyRunnable = Runnable {
        contentResolver.notifyChange(NOTIFICATION_URI, null)
    }

    /**
     * Unknown paths match -1, which no when branch handles, so they fall through to the empty
     * defaults.
     */
    private val uriMatcher: UriMatcher = UriMatcher(-1).apply {
        addURI(AUTHORITY, PATH_NOTIFICATION, CODE_NOTIFICATION)
        addURI(AUTHORITY, PATH_CLEAR_OUTDATED_PUNCH_INFO, CODE_CLEAR_OUTDATED_PUNCH_INFO)
        addURI(AUTHORITY, PATH_PUNCH_INFO, CODE_PUNCH_INFO)
        addURI(AUTHORITY, PATH_TODO_ITEM, CODE_CONDITION_REACHED_ITEMS)
        addURI(AUTHORITY, PATH_FIX_TEMP_PUNCH_INFO, CODE_FIX_TEMP_PUNCH_INFO)
    }

    /**
     * Assigned in onCreate, before notifyRunnable can first run.
     */
    private lateinit var contentResolver: ContentResolver

    lateinit var db: SQLiteDatabase

    private fun queryEntryId(uri: Uri) = uri.getQueryParameter("entry_id")

    private fun queryUserId(uri: Uri) = uri.getQueryParameter("user_id")

    /**
     * Debounces notifications: each write pushes the single pending notify one second later, so a
     * burst produces one change event.
     */
    private fun scheduleNotifyChange() {
        handler.removeCallbacks(notifyRunnable)
        handler.postDelayed(notifyRunnable, 1000)
    }

    override fun onCreate(): Boolean {
        // Opens the writable database eagerly, so every later call reuses one connection.
        db = PunchInfoDatabaseHelper(context!!).writableDatabase
        contentResolver = context!!.contentResolver
        return true
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        Logger2.log(TAG, "delete: $uri")
        var count = 0
        when (uriMatcher.match(uri)) {
            CODE_CLEAR_OUTDATED_PUNCH_INFO -> {
                Logger2.log(TAG, "clear outdated punch info...")
                // Finds local midnight as epoch ms. At offset +8h (28,800,000) and now =
                // 100,000,000, the shifted value 128,800,000 floors to 86,400,000. Minus the
                // offset that gives 57,600,000, which is 00:00 local.
                val ts = System.currentTimeMillis().let {
                    return@let it + TimeZone.getDefault().getOffset(it)
                }.let {
                    return@let it / DateUtils.DAY_IN_MILLIS * DateUtils.DAY_IN_MILLIS - TimeZone.getDefault().getOffset(it)
                }
                // 清除今天之前的打卡打卡相关的数据
                count = db.delete(
                    "punch_info",
                    "ts_<?",
                    arrayOf("$ts")
                )
                Logger2.log(TAG, "delete $count items.")
            }
        }
        // Runs for any delete URI, including ones that deleted nothing.
        scheduleNotifyChange()
        return count
    }

    /**
     * No MIME types are declared for these URIs.
     */
    override fun getType(uri: Uri): Nothing? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        Logger2.log(TAG, "insert: $uri, $values")
        var punchInfoUri: Uri? = null
        // Rows without a non-empty cover_path are ignored and return null.
        if (values != null
            && !TextUtils.isEmpty(values.getAsString("cover_path"))
        ) {
            // replace acts as insert-or-replace, so a conflicting row is overwritten; -1 signals
            // failure.
            val id = db.replace("punch_info", null, values)
            if (id > 0) {
                scheduleNotifyChange()
                val userId = values.getAsLong("user_id")
                val entryId = values.getAsLong("entry_id")
                // The returned URI addresses the row by the same user_id/entry_id pair that the
                // punch-info query matches.
                punchInfoUri = punchInfoUri(userId, entryId)
            }
        }
        return punchInfoUri
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        Logger2.log(TAG, "query: $uri")
        var cursor: Cursor? = null
        try {
            when (uriMatcher.match(uri)) {
                CODE_PUNCH_INFO -> {
                    Logger2.log(TAG, "query punch info...")
                    // Matches the single row for the user_id and entry_id query parameters of the
                    // URI.
                    cursor = db.query(
                        "punch_info",
                        null,
                        "user_id=? and entry_id=?",
                        arrayOf(queryUserId(uri), queryEntryId(uri)),
                        null,
                        null,
                        null
                    )
                }
                CODE_CONDITION_REACHED_ITEMS -> {
                    Logger2.log(TAG, "query punch info condition...")
                    // Selects the user's rows that are unpunched with condition reached,
                    // userProcessStatus 1 and joined, newest ts_ first.
                    cursor = db.query(
                        "punch_info",
                        null,
                        "user_id=? and hasPunched=? and hasConditionReached=? and " +
                                "userProcessStatus=? and hasJoin=?",
                        arrayOf(queryUserId(uri), "0", "1", "1", "1"),
                        null,
                        null,
                        "ts_ desc"
                    )
                }
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
        return cursor
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        Logger2.log(TAG, "update: $uri")
        var count = 0
        when (uriMatcher.match(uri)) {
            CODE_FIX_TEMP_PUNCH_INFO -> {
                Logger2.log(TAG, "fix temp punch info...")
                val nowTs = System.currentTimeMillis()
                val defaultValues = ContentValues().apply {
                    put("hasPunched", 0)
                    put("duration_", 0)
                    put("hasConditionReached", 0)
                    put("ts_", nowTs)
                }
                // Resets the progress of every row with a positive entry_id and stamps it with
                // now.
                count += db.update(
                    "punch_info",
                    defaultValues,
                    "entry_id>?",
                    arrayOf("0")
                )
                // Marks status-0 activities as 1 when now lies strictly between ts_start and
                // ts_end.
                count += db.update(
                    "punch_info",
                    ContentValues().apply {
                        put("activityStatus", 1)
                    },
                    "activityStatus=? and ts_start<? and ts_end>?",
                    arrayOf("0", nowTs.toString(), nowTs.toString())
                )
                // Marks status-0 activities as -1 once ts_end has passed. Rows from the previous
                // step are already 1, so none is changed twice.
                count += db.update(
                    "punch_info",
                    ContentValues().apply {
                        put("activityStatus", -1)
                    },
                    "activityStatus=? and ts_end<?",
                    arrayOf("0", nowTs.toString())
                )
                scheduleNotifyChange()
            }
        }
        // Sum of rows changed by all three statements, so one row can count more than once.
        return count
    }

    companion object {

        private val TAG = PunchInfoProvider::class.java.simpleName

        private const val AUTHORITY = "com.miroria.pad.tingkid.punch"

        private const val PATH_NOTIFICATION = "notification"

        private const val PATH_CLEAR_OUTDATED_PUNCH_INFO = "clear_outdated_punch_info"

        private const val PATH_PUNCH_INFO = "punch_info"

        private const val PATH_TODO_ITEM = "condition_reached_items"

        private const val PATH_FIX_TEMP_PUNCH_INFO = "fix_temp_punch_info"

        private const val CODE_NOTIFICATION = 99999

        private const val CODE_PUNCH_INFO = 2

        private const val CODE_CLEAR_OUTDATED_PUNCH_INFO = 1

        private const val CODE_FIX_TEMP_PUNCH_INFO = 4

        private const val CODE_CONDITION_REACHED_ITEMS = 3

        private val CLEAR_OUTDATED_URI =
            Uri.parse("content://$AUTHORITY/$PATH_CLEAR_OUTDATED_PUNCH_INFO")

        private val NOTIFICATION_URI =
            Uri.parse("content://$AUTHORITY/$PATH_NOTIFICATION")

        private val FIX_TEMP_PUNCH_INFO_URI =
            Uri.parse("content://$AUTHORITY/$PATH_FIX_TEMP_PUNCH_INFO")

        fun clearOutdatedPunchInfoUri(): Uri {
            return CLEAR_OUTDATED_URI
        }

        fun notificationUri(): Uri {
            return NOTIFICATION_URI
        }

        fun fixTempPunchInfoUri(): Uri {
            return FIX_TEMP_PUNCH_INFO_URI
        }

        /**
         * Used with the condition-reached query; only user_id is read from it.
         */
        fun conditionReachedItemsUri(userId: Long): Uri {
            return Uri.parse("content://$AUTHORITY/$PATH_TODO_ITEM?user_id=$userId")
        }

        fun punchInfoUri(userId: Long, entryId: Long): Uri {
            return Uri.parse("content://$AUTHORITY/$PATH_PUNCH_INFO?user_id=$userId&entry_id=$entryId")
        }
    }

}
