/*
 * Reads each cursor row's name and value columns into a map, closing the cursor even when reading
 * throws.
 */
package com.ximalaya.ting.httpclient.internal.database;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public class ColumnMapExtractor {

    public static Map<String, String> readNameValueMap(Cursor cursor) {
        // Stays null when the cursor has no rows, so callers get null rather than an empty map.
        Map<String, String> map = null;
        try {
            while (cursor.moveToNext()) {
                if (map == null) {
                    map = new HashMap<>();
                }
                map.put(cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("value")));
            }
        } finally {
            cursor.close();
        }
        return map;
    }
}
