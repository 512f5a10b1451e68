/*
 * Keeps play-event JSON strings in a SQLite table as a queue. add inserts one row. fetch returns
 * the oldest rows, up to 20, and deletes them in the same call, so each stored row is handed out
 * at most once. Empty or null strings are never inserted.
 */
package com.ximalaya.ting.kid.analytics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DbHelper {

    private SQLiteDatabase mDatabase;

    public DbHelper() {
        mDatabase = new PlayEventSQLiteOpenHelper(TingApplication.getAppContext()).getWritableDatabase();
    }

    public void add(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(PlayEventSQLiteOpenHelper.COLUMN_NAME, key);
        mDatabase.insert(PlayEventSQLiteOpenHelper.TABLE_NAME, null, contentValues);
    }

    public List<String> fetch() {

        Cursor cursor = null;
        List<String> values = new ArrayList<>();
        List<String> ids = new ArrayList<>();

        try {
            // Rows come back in ascending id order, which is insertion order for the queue. The
            // code reads column 0 as the id and column 1 as the stored JSON.
            cursor = mDatabase.rawQuery("select * from " + PlayEventSQLiteOpenHelper.TABLE_NAME + " order by " + "id"
                    + "  Limit " + 20 + " offset " + 0, null);

            while (cursor.moveToNext()) {
                ids.add(String.valueOf(cursor.getLong(0)));
                values.add(cursor.getString(1));
            }

            if (ids.size() != 0) {
                // Builds one "?" placeholder per fetched id. For example, three ids give "id in
                // (?,?,?)" and bind the ids as its arguments.
                String whereClause = String.format("id" + " in (%s)",
                        TextUtils.join(",", Collections.nCopies(ids.size(), "?")));

                mDatabase.delete(PlayEventSQLiteOpenHelper.TABLE_NAME, whereClause, ids.toArray(new String[0]));
            }

        } catch (Exception e) {
            // On any failure the error is logged and the values read so far are returned. The rows
            // are deleted only if the delete statement itself runs.
            Logger2.error("Analytics", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Logger2.error("Analytics", e);
                }
            }
        }

        return values;
    }
}
