/*
 * Opens the SQLite database "play_event" at version 1 and, on first creation, makes one table with
 * an autoincrement integer id and a single TEXT column.
 */
package com.ximalaya.ting.kid.analytics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class PlayEventSQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * Both names are mutable statics read when onCreate runs, so changing them before the database
     * is created changes the schema.
     */
    public static String TABLE_NAME = "event";
    public static String COLUMN_NAME = "event";

    public PlayEventSQLiteOpenHelper(Context context) {
        super(context, "play_event", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createTableSQL = "create table " + TABLE_NAME + "(id integer primary key autoincrement,"
                + COLUMN_NAME + " TEXT)";
        db.execSQL(createTableSQL);
    }

    /**
     * Left empty; with the version fixed at 1 the framework has no newer version to upgrade to.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
