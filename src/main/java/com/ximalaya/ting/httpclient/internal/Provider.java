/*
 * Creates, on first use, one SQLiteOpenHelper for the response-cache database, shared through
 * static state. init must run before getDatabase, and ResponseCache's constructor calls it. Both
 * methods are synchronized on the class. The schema has one entry row per cache key and three
 * name/value tables that refer to entries by cache_key.
 */
package com.ximalaya.ting.httpclient.internal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the application context and the database of the response cache.
 */
public class Provider {
    private static final String DATABASE_NAME = "httpclient_cache.db";
    private static final int DATABASE_VERSION = 1;

    private static SQLiteOpenHelper helper;

    public static synchronized void init(Context context) {
        // Later calls are ignored, so the first context passed here is the one the helper keeps.
        if (helper != null) {
            return;
        }
        // Uses the application context so the helper does not keep an activity alive.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The PRIMARY KEY allows one entry row per key. The three name/value tables have
                // no key, so their rows for a key are removed by deleting on cache_key.
                db.execSQL("CREATE TABLE " + ResponseCache.TABLE_ENTRY + " (cache_key TEXT PRIMARY KEY, time INTEGER, status_code INTEGER, body TEXT, size INTEGER)");
                db.execSQL("CREATE TABLE " + ResponseCache.TABLE_PARAMS + " (cache_key TEXT, name TEXT, value TEXT)");
                db.execSQL("CREATE TABLE " + ResponseCache.TABLE_REQUEST_HEADERS + " (cache_key TEXT, name TEXT, value TEXT)");
                db.execSQL("CREATE TABLE " + ResponseCache.TABLE_RESPONSE_HEADERS + " (cache_key TEXT, name TEXT, value TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Cached responses can always be fetched again, so an upgrade starts empty.
                db.execSQL("DROP TABLE IF EXISTS " + ResponseCache.TABLE_ENTRY);
                db.execSQL("DROP TABLE IF EXISTS " + ResponseCache.TABLE_PARAMS);
                db.execSQL("DROP TABLE IF EXISTS " + ResponseCache.TABLE_REQUEST_HEADERS);
                db.execSQL("DROP TABLE IF EXISTS " + ResponseCache.TABLE_RESPONSE_HEADERS);
                onCreate(db);
            }
        };
    }

    static synchronized SQLiteDatabase getDatabase() {
        // The first call opens or creates the database file, and it can run onCreate or onUpgrade.
        return helper.getWritableDatabase();
    }
}
