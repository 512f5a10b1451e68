/*
 * SQLiteOpenHelper that creates the show-record, global-control and per-plan tables used by
 * FireworkDatabase.
 */
package com.ximalaya.ting.android.firework.i;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FireworkDbHelper extends SQLiteOpenHelper {


    FireworkDbHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, dbName, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The if-not-exists clauses leave existing tables untouched, so only a table dropped in
        // onUpgrade picks up a schema change.
        db.execSQL("create table if not exists firework_show_info(_id integer primary key autoincrement,firework_id integer,show_time Long,res_md5 text,dest_url text,res_type integer,other text)");
        db.execSQL("create table if not exists global_control(tag text primary key,intervalMilliseconds Long,lastPopupTime Long,limitCount integer,resourceIntervals Long,todayInitTime Long,showCount integer,other text)");
        db.execSQL("create table if not exists firework_info(planId integer,fireworkId integer,hasShow integer,lastShowTime Long,destUrl text,resMd5 text,other text,primary key(planId,fireworkId))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only show records are dropped on upgrade, whatever the old and new versions.
        // global_control and firework_info keep their rows and their old columns.
        db.execSQL("drop table if exists firework_show_info");
        onCreate(db);
    }
}
