/*
 * Opens the local SQLite file that holds play records and creates its single PlayRecordTable when
 * the file is first created; the schema is at version 1 and an upgrade leaves the table unchanged.
 */
package com.ximalaya.ting.kid.service.play.record;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {


    public DBHelper(Context context) {
        super(context,"jaltalorPlayRecord.db",null,1);
    }

    private void createTable(SQLiteDatabase sqLiteDatabase){
        // Twenty placeholders take the twenty column names in the same order, so a new column
        // needs an entry in both lists at matching positions; AUTOINCREMENT keeps _id growing with
        // insertion order and never reuses a deleted id.
        String tableSql = "CREATE TABLE IF NOT EXISTS PlayRecordTable" +
                String.format("(%s INTEGER PRIMARY KEY AUTOINCREMENT, %s VARCHAR, %s VARCHAR, %s INT, %s INT" +
                                ", %s LONG, %s INT, %s INT, %s VARCHAR, %s INT, %s INT, %s VARCHAR, %s VARCHAR, %s VARCHAR" +
                                ", %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s INT, %s INT )",
                        "_id","trackId","albumId", "duration", "playedSecs",
                        "startedAt", "playType", "uploadState", "title", "trackTotal",
                        "fileSize","artist","url","imgUrl","albumTitle",
                        "reserveText1","reserveText2","reserveText3","reserveInt1","reserveInt2");

        sqLiteDatabase.execSQL(tableSql);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
