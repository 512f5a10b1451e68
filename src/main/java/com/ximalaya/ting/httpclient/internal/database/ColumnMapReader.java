/*
 * Copies every row's name column to its value column in a map, and always closes the cursor in the
 * finally block.
 */
package com.ximalaya.ting.httpclient.internal.database;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public class ColumnMapReader {

    public static Map<String, String> readNameValueMap(Cursor cursor) {
        // An empty cursor returns null. A repeated name keeps the value from its last row.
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
