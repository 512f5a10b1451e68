/*
 * Maps DownloadBgmM objects to rows of the DOWNLOAD_BGM_M table, keyed by trackId in the _id
 * column. Each row also holds a download URL, a saved file path and a download state. bindValues
 * writes an entity into a statement by one-based column position, and both readEntity forms read
 * the same columns back from a cursor offset. It keeps no session reference of its own.
 */
package com.ximalaya.ting.kid.data.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.ting.kid.data.database.model.DownloadBgmM;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DOWNLOAD_BGM_M".
 */
public class DownloadBgmMDao extends AbstractDao<DownloadBgmM, Long> {

    public static final String TABLENAME = "DOWNLOAD_BGM_M";

    /**
     * Properties of entity DownloadBgmM.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 follow createTable's column order. bindValues uses ordinal plus one and
         * readEntity uses offset plus ordinal, so DownloadState is bound at 4 and read at offset +
         * 3.
         */
        public final static Property TrackId = new Property(0, long.class, "trackId", true, "_id");
        public final static Property DownloadUrl = new Property(1, String.class, "downloadUrl", false, "DOWNLOAD_URL");
        public final static Property SavedFileToSdcardPath = new Property(2, String.class, "savedFileToSdcardPath", false, "SAVED_FILE_TO_SDCARD_PATH");
        public final static Property DownloadState = new Property(3, int.class, "downloadState", false, "DOWNLOAD_STATE");
    }

    public DownloadBgmMDao(DaoConfig config) {
        super(config);
    }

    public DownloadBgmMDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // DatabaseHelper.onUpgrade passes true, so an existing table and its rows survive.
        // onCreate passes false, and the statement then fails if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_BGM_M\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: trackId
                "\"DOWNLOAD_URL\" TEXT," + // 1: downloadUrl
                "\"SAVED_FILE_TO_SDCARD_PATH\" TEXT," + // 2: savedFileToSdcardPath
                "\"DOWNLOAD_STATE\" INTEGER NOT NULL );"); // 3: downloadState
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_BGM_M\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadBgmM entity) {
        // Clearing first leaves the URL and path parameters NULL when those fields are null,
        // rather than keeping values from the previous entity.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getTrackId());

        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(2, downloadUrl);
        }

        String savedFileToSdcardPath = entity.getSavedFileToSdcardPath();
        if (savedFileToSdcardPath != null) {
            stmt.bindString(3, savedFileToSdcardPath);
        }
        stmt.bindLong(4, entity.getDownloadState());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadBgmM entity) {
        // This overload binds exactly as the DatabaseStatement overload does, so a column change
        // must be made in both.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getTrackId());

        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(2, downloadUrl);
        }

        String savedFileToSdcardPath = entity.getSavedFileToSdcardPath();
        if (savedFileToSdcardPath != null) {
            stmt.bindString(3, savedFileToSdcardPath);
        }
        stmt.bindLong(4, entity.getDownloadState());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    @Override
    public DownloadBgmM readEntity(Cursor cursor, int offset) {
        // Only the two text columns can be NULL, so only they are checked with isNull.
        // downloadState is NOT NULL and is read directly as an int.
        DownloadBgmM entity = new DownloadBgmM( //
                cursor.getLong(offset + 0), // trackId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // downloadUrl
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // savedFileToSdcardPath
                cursor.getInt(offset + 3) // downloadState
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DownloadBgmM entity, int offset) {
        // Fills an existing object in place, using the same column mapping as the constructor
        // form.
        entity.setTrackId(cursor.getLong(offset + 0));
        entity.setDownloadUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSavedFileToSdcardPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDownloadState(cursor.getInt(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(DownloadBgmM entity, long rowId) {
        // _id is INTEGER PRIMARY KEY, so it is SQLite's rowid and rowId equals the trackId that
        // was bound.
        entity.setTrackId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DownloadBgmM entity) {
        // Any non-null entity yields its trackId, which is 0 if it was never set, since the field
        // is a primitive long.
        if (entity != null) {
            return entity.getTrackId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadBgmM entity) {
        // A primitive key has no unset state to test, so AbstractDao.save, which asks this method,
        // ends in this exception for this table.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update and refresh.
        return true;
    }

}
