/*
 * Two-level cache of response bodies by cache key. put stores the entry in the memory LruCache.
 * Then, in one transaction, it replaces the key's database rows and trims the disk. getLast checks
 * memory first and, on a miss, reads the database and puts the result back into memory. get adds a
 * CacheMatcher check of the current request's params and headers against those stored with the
 * entry. All public methods are synchronized on the instance, so memory and disk changes never
 * interleave. Both limits are in the units of CacheEntry.getSize.
 */
package com.ximalaya.ting.httpclient.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.LruCache;

import com.ximalaya.ting.httpclient.CacheConfig;
import com.ximalaya.ting.httpclient.internal.database.CacheEntry;
import com.ximalaya.ting.httpclient.internal.database.ColumnMapReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the last response of each cache key in memory and in the database. Both layers are
 * trimmed oldest-first to their size limit.
 */
public class ResponseCache {
    static final String TABLE_ENTRY = "cache_entry";
    static final String TABLE_PARAMS = "request_params";
    static final String TABLE_REQUEST_HEADERS = "request_headers";
    static final String TABLE_RESPONSE_HEADERS = "response_headers";

    /**
     * Its limit is memoryCacheSize, measured as the sum of sizeOf over the entries held.
     */
    private final LruCache<String, CacheEntry> memoryCache;
    private final int diskCacheSize;

    public ResponseCache(Context context, int memoryCacheSize, int diskCacheSize) {
        Provider.init(context);
        this.diskCacheSize = diskCacheSize;
        memoryCache = new LruCache<String, CacheEntry>(memoryCacheSize) {
            @Override
            protected int sizeOf(String key, CacheEntry value) {
                // An entry with a null or empty body still counts as 1. With memoryCacheSize 100
                // and only bodiless entries, at most 100 stay in memory.
                return Math.max(1, value.getSize());
            }
        };
    }

    /**
     * Returns the entry of cacheKey, or null when there is none or when the config's CacheMatcher
     * rejects the parameters and headers it was stored for.
     */
    public synchronized CacheEntry get(String cacheKey, Map<String, Object> params, Map<String, Object> headers, CacheConfig cacheConfig) {
        // Even when the matcher then rejects the entry, a disk hit is already copied into memory
        // here.
        CacheEntry entry = getLast(cacheKey);
        if (entry == null) {
            return null;
        }
        if (cacheConfig != null && cacheConfig.cacheMatcher != null
                && !cacheConfig.cacheMatcher.matches(params, toStringMap(headers), entry.getRequestParams(), entry.getRequestHeaders())) {
            return null;
        }
        return entry;
    }

    /**
     * The entry last stored for cacheKey, whatever it was stored for.
     */
    public synchronized CacheEntry getLast(String cacheKey) {
        if (cacheKey == null) {
            return null;
        }
        CacheEntry entry = memoryCache.get(cacheKey);
        if (entry != null) {
            return entry;
        }
        entry = readEntry(cacheKey);
        if (entry != null) {
            // Copying the entry into memory lets the next lookup for this key skip the database.
            memoryCache.put(cacheKey, entry);
        }
        return entry;
    }

    public synchronized void put(String cacheKey, Map<String, Object> params, Map<String, Object> headers, int statusCode, String body,
                                 Map<String, String> responseHeaders, CacheConfig cacheConfig) {
        if (cacheKey == null) {
            return;
        }
        // The time comes from the wall clock, and trimDisk evicts in that order.
        CacheEntry entry = new CacheEntry(cacheKey, System.currentTimeMillis(), statusCode, body, responseHeaders,
                toStringMap(params), toStringMap(headers));
        memoryCache.put(cacheKey, entry);
        writeEntry(entry);
    }

    /**
     * The entry row's cursor is closed before the three name/value tables are read, so only one
     * cursor is open at a time.
     */
    private CacheEntry readEntry(String cacheKey) {
        SQLiteDatabase db = Provider.getDatabase();
        String[] args = new String[]{cacheKey};
        Cursor cursor = db.query(TABLE_ENTRY, null, "cache_key=?", args, null, null, null);
        long time;
        int statusCode;
        String body;
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // The stored size column is not read, because CacheEntry recomputes its size from the
            // body.
            time = cursor.getLong(cursor.getColumnIndex("time"));
            statusCode = cursor.getInt(cursor.getColumnIndex("status_code"));
            body = cursor.getString(cursor.getColumnIndex("body"));
        } finally {
            cursor.close();
        }
        return new CacheEntry(cacheKey, time, statusCode, body,
                readMap(db, TABLE_RESPONSE_HEADERS, args),
                readMap(db, TABLE_PARAMS, args),
                readMap(db, TABLE_REQUEST_HEADERS, args));
    }

    private static Map<String, String> readMap(SQLiteDatabase db, String table, String[] args) {
        Map<String, String> map = ColumnMapReader.readNameValueMap(db.query(table, new String[]{"name", "value"}, "cache_key=?", args, null, null, null));
        // A null map becomes an empty one, so entries read from disk have non-null maps.
        return map != null ? map : new HashMap<String, String>();
    }

    private void writeEntry(CacheEntry entry) {
        SQLiteDatabase db = Provider.getDatabase();
        // The delete, the inserts and the trim commit together. If any of them throws,
        // endTransaction runs without setTransactionSuccessful and rolls back, leaving the key's
        // previous rows.
        db.beginTransaction();
        try {
            // The old rows are removed first. Otherwise the PRIMARY KEY would refuse the new entry
            // row, and the name/value tables would keep stale rows next to the new ones.
            deleteEntry(db, entry.getCacheKey());
            ContentValues values = new ContentValues();
            values.put("cache_key", entry.getCacheKey());
            values.put("time", entry.getTime());
            values.put("status_code", entry.getStatusCode());
            values.put("body", entry.getBody());
            // The size is stored so trimDisk can sum it without loading bodies.
            values.put("size", entry.getSize());
            db.insert(TABLE_ENTRY, null, values);
            writeMap(db, TABLE_RESPONSE_HEADERS, entry.getCacheKey(), entry.getHeaders());
            writeMap(db, TABLE_PARAMS, entry.getCacheKey(), entry.getRequestParams());
            writeMap(db, TABLE_REQUEST_HEADERS, entry.getCacheKey(), entry.getRequestHeaders());
            // Trimming runs after the insert, so the new entry counts toward the limit. With a
            // limit of 100, older A (size 60) and new B (size 50), A is removed and 50 remain. If
            // B alone were 150, A and then B would both be removed from disk and memory.
            trimDisk(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void writeMap(SQLiteDatabase db, String table, String cacheKey, Map<String, String> map) {
        // A null map writes no rows.
        if (map == null) {
            return;
        }
        for (Map.Entry<String, String> item : map.entrySet()) {
            ContentValues values = new ContentValues();
            values.put("cache_key", cacheKey);
            values.put("name", item.getKey());
            values.put("value", item.getValue());
            db.insert(table, null, values);
        }
    }

    private static void deleteEntry(SQLiteDatabase db, String cacheKey) {
        String[] args = new String[]{cacheKey};
        db.delete(TABLE_ENTRY, "cache_key=?", args);
        db.delete(TABLE_PARAMS, "cache_key=?", args);
        db.delete(TABLE_REQUEST_HEADERS, "cache_key=?", args);
        db.delete(TABLE_RESPONSE_HEADERS, "cache_key=?", args);
    }

    /**
     * Deletes the oldest entries until the stored bodies fit in diskCacheSize.
     */
    private void trimDisk(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT SUM(size) FROM " + TABLE_ENTRY, null);
        long total;
        try {
            total = cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
        if (total <= diskCacheSize) {
            return;
        }
        List<String> oldest = new ArrayList<>();
        // Oldest first by the time written in put.
        cursor = db.query(TABLE_ENTRY, new String[]{"cache_key", "size"}, null, null, null, null, "time ASC");
        try {
            // Stops as soon as the total fits, or when the rows run out.
            while (total > diskCacheSize && cursor.moveToNext()) {
                oldest.add(cursor.getString(0));
                total -= cursor.getLong(1);
            }
        } finally {
            cursor.close();
        }
        // Keys are collected first and deleted only after the cursor is closed, so no rows are
        // deleted while it is being read.
        for (String key : oldest) {
            deleteEntry(db, key);
            // The memory layer drops the same keys, so getLast cannot serve an entry that was
            // trimmed from disk.
            memoryCache.remove(key);
        }
    }

    private static Map<String, String> toStringMap(Map<String, ?> map) {
        Map<String, String> result = new HashMap<>();
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                // A null value becomes an empty string, so the map never holds null values.
                result.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
            }
        }
        return result;
    }
}
