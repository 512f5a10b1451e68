/*
 * SQLite helper for kids_punch.db at schema version 2, holding a single punch_info table keyed by
 * entry_id.
 */
package com.ximalaya.ting.kid.data.web.internal

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

internal class PunchInfoDatabaseHelper(context: Context) :
    SQLiteOpenHelper(context, "kids_punch.db", null, 2) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "create table punch_info (entry_id integer primary key, user_id integer, " +
                    "activityStatus integer, hasJoin integer, hasPunched integer, hasConditionReached integer, " +
                    "duration_ integer, userProcessStatus integer, cashOutState integer, threshold integer, " +
                    "ts_ integer, ts_start integer, ts_end integer, cover_path text, album_type integer)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Moving from version 1 adds album_type with default 0, so old rows read as 0 and the
        // table matches a fresh onCreate.
        if (newVersion == 2) {
            db.execSQL("ALTER TABLE punch_info ADD COLUMN album_type INTEGER DEFAULT 0")
        }
    }

}
