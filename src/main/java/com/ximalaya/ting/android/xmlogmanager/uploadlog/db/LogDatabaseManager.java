/*
 * Process-wide singleton that opens one LogDatabaseHelper per process and forwards inserts,
 * deletes and reads to it. init must run first; until then dbHelper is null and calls reaching it
 * throw.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog.db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class LogDatabaseManager {

    private volatile boolean initialized;

    public static LogDatabaseManager getInstance() {
        return LogStorageHolder.instance;
    }

    private static class LogStorageHolder {
        private final static LogDatabaseManager instance = new LogDatabaseManager();
    }

    private LogDatabaseHelper dbHelper;

    private LogDatabaseManager() {
    }

    public void deleteIds(List<Long> ids) {
        if(ids == null || ids.size() == 0) {
            return;
        }
        dbHelper.deleteByIds(ids);
    }
    /**
     * Later calls are ignored. Outside the main process, the name takes the text after the last
     * colon with dots removed, so "com.app:push" gives "xmlogpush"; a name without a colon keeps
     * the whole name minus its dots.
     */
    public void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;

        String processName = com.ximalaya.ting.android.xmutil.ProcessUtil.getProcessName(context);
        String tableName;
        if(!com.ximalaya.ting.android.xmutil.ProcessUtil.isMainProcess(context)) {
            tableName = "xmlog" + processName.substring(processName.lastIndexOf(":") + 1).replace(".", "");
        } else {
            tableName = "xmlog";
        }
        this.dbHelper = new LogDatabaseHelper(context.getApplicationContext(), tableName);
    }

    public void insert(long id, String content) {
        this.dbHelper.insertLog(id, content);
    }

    /**
     * Returns null only when the cursor is null. Rows come in no declared order, and the cursor is
     * closed even if reading fails.
     */
    public List<LogRecord> queryAll() {

        Cursor cursor = this.dbHelper.queryAll();
        List<LogRecord> records = null;
        if (cursor != null) {
            records = new ArrayList<LogRecord>();
            try {
                while (cursor.moveToNext()) {
                    records.add(new LogRecord(cursor.getLong(cursor.getColumnIndex(LogDatabaseHelper.COLUMN_ID)),cursor.getString(cursor.getColumnIndex(LogDatabaseHelper.COLUMN_CONTENT))));
                }
            } finally {
                cursor.close();
            }
        }
        return records;
    }

}
