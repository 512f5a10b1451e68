/*
 * Process-wide store over PlayRecordTable that inserts records, reads the oldest pending ones and
 * deletes rows by _id range. Each method is synchronized on the one instance and opens the
 * database through DBHelper, then closes it before returning, so calls from different threads run
 * one after another.
 */
package com.ximalaya.ting.kid.service.play.record;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaltalor.platform.utils.JaltalorLog;
import com.ximalaya.ting.kid.service.play.record.bean.StoredPlayRecord;

import java.util.ArrayList;
import java.util.List;

public class PlayRecordStore {

    private final DBHelper dbHelper;

    private static PlayRecordStore instance;

    private PlayRecordStore(Context context){
        dbHelper = new DBHelper(context);
    }

    /**
     * Created lazily on the first call; the context of that first call is kept and later arguments
     * are ignored.
     */
    public static PlayRecordStore getInstance(Context context){
        if(instance == null){
            instance = new PlayRecordStore(context);
        }
        return instance;
    }

    /**
     * Returns up to count rows whose uploadState is 0, oldest _id first, or an empty list when
     * none are pending; for example, with count 6 and ids 3 to 12 pending it returns ids 3 to 8.
     */
    public synchronized List<StoredPlayRecord> queryUnuploaded(int count){
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.query(false, "PlayRecordTable",
                new String[]{"_id", "trackId", "duration", "playedSecs", "startedAt", "playType",
                        "albumId", "albumTitle", "title" ,"reserveInt1" ,"reserveText1"},
                "uploadState=0", null, null, null,"_id", String.valueOf(count));
        List<StoredPlayRecord> records = new ArrayList<>();
        try {
            if (!cursor.moveToFirst()) return records;
            do {
                StoredPlayRecord record = new StoredPlayRecord();
                // Indexes follow the order of the projection array above, so reordering one means
                // reordering the other.
                record.setId(cursor.getInt(0));
                record.setTrackId(cursor.getString(1));
                record.setDuration(cursor.getInt(2));
                record.setPlayedSecs(cursor.getInt(3));
                record.setStartedAt(cursor.getLong(4));
                record.setPlayType((byte) cursor.getInt(5));

                record.setAlbumId(cursor.getString(6));
                record.setAlbumTitle(cursor.getString(7));
                record.setTitle(cursor.getString(8));
                record.setReserveInt1(cursor.getInt(9));
                record.setReserveText1(cursor.getString(10));
                records.add(record);
            } while (cursor.moveToNext());
        } catch (Exception e) {
            // A failure mid-read ends the loop, but the rows already read are still returned.
            JaltalorLog.warnWithThrowable("PlayRecordableImpl", "queryUploadNotRecord", e);
        } finally {
            if (cursor != null) cursor.close();
            database.close();
        }
        return records;
    }

    public synchronized long insertRecord(StoredPlayRecord record){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Returns the new _id, or -1 when the insert fails.
        long insertId = db.insert("PlayRecordTable", null, StoredPlayRecord.toContentValues(record));
        db.close();
        JaltalorLog.verbose("PlayRecordableImpl", "saveRecordTable() insertId = " + insertId);

        return insertId;
    }

    /**
     * Deletes every row with minId <= _id <= maxId, since BETWEEN is inclusive, whatever its
     * uploadState; minId 3 and maxId 8 remove rows 3 through 8.
     */
    public synchronized void deleteUploaded(int minId, int maxId){
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String sql = "DELETE FROM PlayRecordTable WHERE _id between " + minId + " and " + maxId;
        JaltalorLog.verbose("PlayRecordableImpl", "updateUploadSuccess() sql = " + sql);
        database.execSQL(sql);
        database.close();
    }
}
