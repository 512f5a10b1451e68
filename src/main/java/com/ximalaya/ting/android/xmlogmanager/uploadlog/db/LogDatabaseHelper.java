/*
 * SQLite store of log entries keyed by id, with insert, query-all and batch delete by id. The
 * constructor's name argument picks the database file, while every statement uses the table held
 * in tableName. The writable database is opened on first use and kept. Upgrading from version 1
 * rebuilds the table with ids taken from content hash codes.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.List;

public class LogDatabaseHelper extends SQLiteOpenHelper {
    public static final int VERSION = 2;

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CONTENT = "content";
    private SQLiteDatabase database;
    /**
     * Fixed to "logs"; the constructor parameter of the same name does not change it.
     */
    private String tableName = "logs";

    public LogDatabaseHelper (Context context, String tableName) {
        super(context, tableName, null, VERSION);
    }

    public void deleteByIds (List<Long> ids) {

        // Returning here also avoids building "in ()", which SQLite rejects.
        if(ids == null || ids.size() == 0) {
            return;
        }
        StringBuilder sql = new StringBuilder();

        sql.append("delete from ")
                .append(tableName)
                .append(" ")
                .append(" where ")
                .append(COLUMN_ID)
                .append(" in (");
        // For ids [5, 7] the loop yields "in (5,7," and the trailing comma is then removed, giving
        // "in (5,7)".
        for (Long id : ids) {
            sql.append(id)
                    .append(",");
        }
        sql.deleteCharAt(sql.length()-1);
        sql.append(")");

        getDatabase().execSQL(sql.toString());
    }

    private SQLiteDatabase getDatabase () {
        if (database == null) {
            return database = getWritableDatabase();
        }

        return database;
    }

    /**
     * Empty content is not stored. The id is the primary key, so inserting an existing id fails
     * inside insert, which returns -1 instead of throwing.
     */
    public void insertLog (long id,String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(COLUMN_CONTENT, content);
        values.put(COLUMN_ID, id);
        getDatabase().insert(tableName, null, values);
    }

    public Cursor queryAll() {
        return getDatabase().query(tableName, new String[]{COLUMN_ID, COLUMN_CONTENT}, null, null, null, null, null);
    }

    @Override
    public void onCreate (SQLiteDatabase db) {
        // _id is declared text though callers pass long ids, so SQLite's text affinity stores them
        // as text.
        db.execSQL("create table if not exists " + tableName + " (_id text primary key, content text)");
    }

    @Override
    public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {
        // update old data
        if (oldVersion == 1 && newVersion == 2) {
            // Only a 1-to-2 upgrade is handled: the old table is renamed to logs_1, a fresh table
            // is created, rows with content are copied with content.hashCode() as their id, and
            // logs_1 is dropped. Identical contents share a hash code, so only the first copy
            // survives the primary key.
            db.execSQL("alter table " + "logs" + " rename to " + "logs_1");
            onCreate(db);

            Cursor cursor = db.query("logs_1", new String[]{COLUMN_ID, COLUMN_CONTENT}, null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex(LogDatabaseHelper.COLUMN_ID));
                    String content = cursor.getString(cursor.getColumnIndex(LogDatabaseHelper.COLUMN_CONTENT));
                    if (TextUtils.isEmpty(content)) {
                        continue;
                    }

                    ContentValues values = new ContentValues();
                    values.put(COLUMN_CONTENT, content);
                    values.put(COLUMN_ID, content.hashCode());
                    db.insert(tableName, null, values);
                }
                cursor.close();
            }
            db.execSQL("drop table if exists "+tableName+"_1");
        }
    }
}
