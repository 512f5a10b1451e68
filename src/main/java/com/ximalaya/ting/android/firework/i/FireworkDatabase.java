/*
 * Keeps one process-wide SQLite store for firework show history and frequency control, on the
 * three tables FireworkDbHelper creates. getInstance builds the object once and reopens the
 * writable database whenever an earlier open left it null. Each query runs inside a try, so a null
 * or failing database yields null, -1 or no effect rather than an exception. Show records are
 * inserted, looked up by URL or resource MD5, and aged out by time. The global control row is
 * saved, read and partly updated, while per-plan rows are read singly and trimmed to 150.
 */
package com.ximalaya.ting.android.firework.i;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.ting.android.firework.model.AdShowInfo;
import com.ximalaya.ting.android.firework.model.FireworkFqControl;

import java.net.URLEncoder;

public class FireworkDatabase {
    /**
     * Null while opening has failed; every method below dereferences it inside its try block.
     */
    private SQLiteDatabase database;
    private FireworkDbHelper dbHelper;

    private static FireworkDatabase instance;

    private FireworkDatabase(Context context) {
        // Version 2 means a device holding version 1 runs onUpgrade, which empties
        // firework_show_info.
        dbHelper = new FireworkDbHelper(context, "firework.db", null, 2);
        try {
            // If opening fails, including a full disk, database stays null and each later call
            // fails inside its own try and returns its default until getInstance opens it again.
            database = dbHelper.getWritableDatabase();
        } catch (SQLiteFullException e) {
            //满了
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the context passed on the first call builds the helper; later contexts are ignored. The
     * second check retries the open on every call until one succeeds.
     */
    public static FireworkDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (FireworkDatabase.class) {
                if (instance == null) {
                    instance = new FireworkDatabase(context);
                }
            }
        }
        if (instance.database == null) {
            synchronized (FireworkDatabase.class) {
                if (instance.database == null) {
                    try {
                        instance.database = instance.dbHelper.getWritableDatabase();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized with the other show-info methods so reads do not interleave with inserts or
     * deletes. When neither key is given it returns null. When no row matches, it returns an
     * AdShowInfo with default field values rather than null.
     */
    public synchronized AdShowInfo findShowInfo(String destUrl, String resMd5) {
        AdShowInfo result = null;
        if (destUrl == null && resMd5 == null) {
            return null;
        }
        try {
            if (destUrl != null) {
                // Encoded the same way insertShowInfo stores it, so a URL such as "a b" is
                // compared as "a+b".
                destUrl = URLEncoder.encode(destUrl, "UTF-8");
            }
            String statement;
            String[] args;
            if (destUrl == null) {
                statement = "select * from firework_show_info where res_md5 = ? limit 1 ";
                args = new String[]{resMd5};
            } else if (resMd5 == null) {
                statement = "select * from firework_show_info where dest_url = ? limit 1 ";
                args = new String[]{destUrl};
            } else {
                // With both keys the OR picks the first row matching either one, not a row
                // matching both.
                statement = "select * from firework_show_info where dest_url = ? or res_md5 = ? limit 1 ";
                args = new String[]{destUrl, resMd5};
            }
            Cursor cursor = database.rawQuery(statement, args);
            if (cursor == null) {
                return null;
            }
            result = new AdShowInfo();
            if (cursor.moveToFirst()) {
                // Column names must match the firework_show_info schema in FireworkDbHelper; a
                // misspelt name makes getColumnIndex return -1 and the read throws, returning the
                // partly filled object.
                result.adId = cursor.getInt(cursor.getColumnIndex("firework_id"));
                result.showTime = cursor.getLong(cursor.getColumnIndex("show_time"));
                result.destUrl = cursor.getString(cursor.getColumnIndex("dest_url"));
                result.resMd5 = cursor.getString(cursor.getColumnIndex("res_md5"));
                result.resType = cursor.getInt(cursor.getColumnIndex("res_type"));
            }
            cursor.close();
            return result;
        } catch (Exception e) {
            return result;
        }
    }

    /**
     * Keeps firework_info to at most 150 rows by deleting those with the oldest lastShowTime. With
     * 170 rows the subquery picks the 20 smallest times. Every row whose time equals one of them
     * is deleted, so ties can remove more than 20.
     */
    public void trimPlanRecords() {
        try {
            Cursor cursor = database.rawQuery("select planId from firework_info", null);
            if (cursor == null) {
                return;
            }
            long size = cursor.getCount();
            cursor.close();
            if (size <= 150) {
                return;
            }
            String statement = "delete from firework_info where lastShowTime in (select lastShowTime from firework_info order by lastShowTime asc limit " + (size - 150) + ")";
            SQLiteStatement sqLiteStatement = database.compileStatement(statement);
            try {
                sqLiteStatement.executeUpdateDelete();
            } finally {
                sqLiteStatement.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bound is inclusive: a row with show_time equal to endTime is deleted too; failures are
     * dropped silently.
     */
    public synchronized void deleteShowInfoBefore(long endTime) {
        try {
            String statement = "delete from firework_show_info where show_time <= " + endTime;
            SQLiteStatement sqLiteStatement = database.compileStatement(statement);
            try {
                sqLiteStatement.executeUpdateDelete();
            } finally {
                sqLiteStatement.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the new row id, or -1 when the insert or the database fails.
     */
    public synchronized long insertShowInfo(AdShowInfo item) {
        long result = -1;
        try {
            SQLiteStatement sqLiteStatement = database.compileStatement("insert into firework_show_info(firework_id,show_time,res_md5,dest_url,res_type,other) values(?,?,?,?,?,?)");
            sqLiteStatement.bindLong(1, item.adId);
            sqLiteStatement.bindLong(2, item.showTime);
            // Appending "" turns a null MD5 into the text "null", and the same happens to a null
            // destUrl before encoding.
            sqLiteStatement.bindString(3, item.resMd5 + "");
            sqLiteStatement.bindString(4, URLEncoder.encode(item.destUrl + "", "UTF-8"));
            sqLiteStatement.bindLong(5, item.resType);
            sqLiteStatement.bindNull(6);
            try {
                result = sqLiteStatement.executeInsert();
            } finally {
                sqLiteStatement.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null when no row matches the (planId, fireworkId) key or the query fails; the ints
     * are concatenated straight into the SQL. The cursor is closed in finally on every path.
     */
    public FireworkFqControl.FireworkControl getFireworkControl(int planId, int fireworkId) {
        FireworkFqControl.FireworkControl result = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from firework_info where planId = " + planId + " and fireworkId = " + fireworkId + " limit 1", null);
            if (cursor != null && cursor.moveToNext()) {
                result = new FireworkFqControl.FireworkControl(planId, fireworkId);
                // hasShow is stored as an integer; only the value 1 reads as true.
                result.setHasShow(cursor.getInt(cursor.getColumnIndex("hasShow")) == 1);
                result.setLastShowTime(cursor.getLong(cursor.getColumnIndex("lastShowTime")));
                result.setDestUrl(cursor.getString(cursor.getColumnIndex("destUrl")));
                result.setResMd5(cursor.getString(cursor.getColumnIndex("resMd5")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Reads the single row tagged 'global_tag'; returns null when that row does not exist yet.
     */
    public FireworkFqControl.GlobalControl getGlobalControl() {
        FireworkFqControl.GlobalControl result = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from global_control where tag = 'global_tag'", null);
            if (cursor != null && cursor.moveToNext()) {
                result = new FireworkFqControl.GlobalControl();
                result.setIntervalMilliseconds(cursor.getLong(cursor.getColumnIndex("intervalMilliseconds")));
                result.setLastPopupTime(cursor.getLong(cursor.getColumnIndex("lastPopupTime")));
                result.setLimitCount(cursor.getInt(cursor.getColumnIndex("limitCount")));
                result.setResourceIntervals(cursor.getLong(cursor.getColumnIndex("resourceIntervals")));
                result.setTodayInitTime(cursor.getLong(cursor.getColumnIndex("todayInitTime")));
                result.setShowCount(cursor.getInt(cursor.getColumnIndex("showCount")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Because tag is the primary key, replace overwrites any row with the same tag. Only a control
     * whose tag is 'global_tag' is read back by getGlobalControl or touched by
     * updateGlobalControl. Returns the row id, or -1 on failure.
     */
    public long saveGlobalControl(FireworkFqControl.GlobalControl control) {
        long result = -1;
        try {
            SQLiteStatement sqLiteStatement = database.compileStatement("replace into global_control(tag,intervalMilliseconds,lastPopupTime,limitCount,resourceIntervals,todayInitTime,showCount) values(?,?,?,?,?,?,?)");
            sqLiteStatement.bindString(1, control.getTag());
            sqLiteStatement.bindLong(2, control.getIntervalMilliseconds());
            sqLiteStatement.bindLong(3, control.getLastPopupTime());
            sqLiteStatement.bindLong(4, control.getLimitCount());
            sqLiteStatement.bindLong(5, control.getResourceIntervals());
            sqLiteStatement.bindLong(6, control.getTodayInitTime());
            sqLiteStatement.bindLong(7, control.getShowCount());
            try {
                result = sqLiteStatement.executeInsert();
            } finally {
                sqLiteStatement.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Changes only showCount and lastPopupTime on the global row. If that row was never saved,
     * zero rows change and nothing is reported. Exceptions are swallowed.
     */
    public void updateGlobalControl(long showCount, long lastShowTime) {
        String sql = "update global_control set showCount=" + showCount + ",lastPopupTime=" + lastShowTime + " where tag='global_tag'";
        try {
            database.execSQL(sql);
        } catch (Exception ignored) {

        }
    }
}
