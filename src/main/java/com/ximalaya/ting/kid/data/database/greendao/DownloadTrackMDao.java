/*
 * Maps DownloadTrackM objects to rows of DOWNLOAD_TRACK_M, keyed by trackId in _id and tied to an
 * album through the ALBUM_ID column. bindValues puts entities into statements by one-based column
 * position, and readEntity reads them back from a cursor offset. isTryOut is stored as the integer
 * 0 or 1. _queryDownloadAlbumM_List returns the tracks of one album using a query that is built
 * once and reused with a new parameter on each call.
 */
package com.ximalaya.ting.kid.data.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.ting.kid.data.database.model.DownloadTrackM;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "DOWNLOAD_TRACK_M".
 */
public class DownloadTrackMDao extends AbstractDao<DownloadTrackM, Long> {

    public static final String TABLENAME = "DOWNLOAD_TRACK_M";

    /**
     * Properties of entity DownloadTrackM.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 14 must follow createTable's column order. bindValues uses ordinal plus
         * one and readEntity uses offset plus ordinal, so IsTryOut is bound at 14 and read at
         * offset + 13.
         */
        public final static Property TrackId = new Property(0, long.class, "trackId", true, "_id");
        /**
         * This is the column that _queryDownloadAlbumM_List filters on, and many tracks may share
         * one value.
         */
        public final static Property AlbumId = new Property(1, long.class, "albumId", false, "ALBUM_ID");
        public final static Property DownloadState = new Property(2, int.class, "downloadState", false, "DOWNLOAD_STATE");
        public final static Property DownloadPriority = new Property(3, int.class, "downloadPriority", false, "DOWNLOAD_PRIORITY");
        public final static Property ContentLength = new Property(4, long.class, "contentLength", false, "CONTENT_LENGTH");
        public final static Property DownloadedSize = new Property(5, long.class, "downloadedSize", false, "DOWNLOADED_SIZE");
        public final static Property DownloadUrl = new Property(6, String.class, "downloadUrl", false, "DOWNLOAD_URL");
        public final static Property SavedFileToSdcardPath = new Property(7, String.class, "savedFileToSdcardPath", false, "SAVED_FILE_TO_SDCARD_PATH");
        public final static Property Duration = new Property(8, long.class, "duration", false, "DURATION");
        public final static Property Title = new Property(9, String.class, "title", false, "TITLE");
        public final static Property EpisodeNo = new Property(10, int.class, "episodeNo", false, "EPISODE_NO");
        public final static Property Type = new Property(11, int.class, "type", false, "TYPE");
        public final static Property Name = new Property(12, String.class, "name", false, "NAME");
        /**
         * SQLite has no boolean type, so this is stored in an INTEGER column, and bindValues and
         * readEntity convert it.
         */
        public final static Property IsTryOut = new Property(13, boolean.class, "isTryOut", false, "IS_TRY_OUT");
        public final static Property DownloadTime = new Property(14, long.class, "downloadTime", false, "DOWNLOAD_TIME");
    }

    /**
     * The query is built on the first album lookup and then shared by all threads, and each thread
     * runs its own copy taken through forCurrentThread.
     */
    private Query<DownloadTrackM> downloadAlbumM_ListQuery;


    public DownloadTrackMDao(DaoConfig config) {
        super(config);
    }

    public DownloadTrackMDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // DatabaseHelper.onUpgrade passes true, so an existing table and its rows are kept.
        // onCreate passes false, and the statement then fails if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_TRACK_M\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: trackId
                "\"ALBUM_ID\" INTEGER NOT NULL ," + // 1: albumId
                "\"DOWNLOAD_STATE\" INTEGER NOT NULL ," + // 2: downloadState
                "\"DOWNLOAD_PRIORITY\" INTEGER NOT NULL ," + // 3: downloadPriority
                "\"CONTENT_LENGTH\" INTEGER NOT NULL ," + // 4: contentLength
                "\"DOWNLOADED_SIZE\" INTEGER NOT NULL ," + // 5: downloadedSize
                "\"DOWNLOAD_URL\" TEXT," + // 6: downloadUrl
                "\"SAVED_FILE_TO_SDCARD_PATH\" TEXT," + // 7: savedFileToSdcardPath
                "\"DURATION\" INTEGER NOT NULL ," + // 8: duration
                "\"TITLE\" TEXT," + // 9: title
                "\"EPISODE_NO\" INTEGER NOT NULL ," + // 10: episodeNo
                "\"TYPE\" INTEGER NOT NULL ," + // 11: type
                "\"NAME\" TEXT," + // 12: name
                "\"IS_TRY_OUT\" INTEGER NOT NULL ," + // 13: isTryOut
                "\"DOWNLOAD_TIME\" INTEGER NOT NULL );"); // 14: downloadTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_TRACK_M\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadTrackM entity) {
        // Clearing first leaves the four text parameters NULL when their fields are null, instead
        // of the previous entity's values.
        stmt.clearBindings();
        // All eleven numeric and boolean fields are primitives and are bound on every call,
        // matching their NOT NULL columns in createTable.
        stmt.bindLong(1, entity.getTrackId());
        stmt.bindLong(2, entity.getAlbumId());
        stmt.bindLong(3, entity.getDownloadState());
        stmt.bindLong(4, entity.getDownloadPriority());
        stmt.bindLong(5, entity.getContentLength());
        stmt.bindLong(6, entity.getDownloadedSize());

        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(7, downloadUrl);
        }

        String savedFileToSdcardPath = entity.getSavedFileToSdcardPath();
        if (savedFileToSdcardPath != null) {
            stmt.bindString(8, savedFileToSdcardPath);
        }
        stmt.bindLong(9, entity.getDuration());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(10, title);
        }
        stmt.bindLong(11, entity.getEpisodeNo());
        stmt.bindLong(12, entity.getType());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(13, name);
        }
        // true is stored as 1 and false as 0.
        stmt.bindLong(14, entity.getIsTryOut() ? 1L : 0L);
        stmt.bindLong(15, entity.getDownloadTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadTrackM entity) {
        // This overload binds exactly as the DatabaseStatement overload does, so any column change
        // must be made in both.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getTrackId());
        stmt.bindLong(2, entity.getAlbumId());
        stmt.bindLong(3, entity.getDownloadState());
        stmt.bindLong(4, entity.getDownloadPriority());
        stmt.bindLong(5, entity.getContentLength());
        stmt.bindLong(6, entity.getDownloadedSize());

        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(7, downloadUrl);
        }

        String savedFileToSdcardPath = entity.getSavedFileToSdcardPath();
        if (savedFileToSdcardPath != null) {
            stmt.bindString(8, savedFileToSdcardPath);
        }
        stmt.bindLong(9, entity.getDuration());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(10, title);
        }
        stmt.bindLong(11, entity.getEpisodeNo());
        stmt.bindLong(12, entity.getType());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(13, name);
        }
        stmt.bindLong(14, entity.getIsTryOut() ? 1L : 0L);
        stmt.bindLong(15, entity.getDownloadTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block in the cursor.
        return cursor.getLong(offset + 0);
    }

    @Override
    public DownloadTrackM readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, 0 for a plain query; with
        // offset 2, title is read from column 11. The text columns are checked with isNull so that
        // NULL becomes Java null, while the NOT NULL columns are read directly.
        DownloadTrackM entity = new DownloadTrackM( //
                cursor.getLong(offset + 0), // trackId
                cursor.getLong(offset + 1), // albumId
                cursor.getInt(offset + 2), // downloadState
                cursor.getInt(offset + 3), // downloadPriority
                cursor.getLong(offset + 4), // contentLength
                cursor.getLong(offset + 5), // downloadedSize
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // downloadUrl
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // savedFileToSdcardPath
                cursor.getLong(offset + 8), // duration
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // title
                cursor.getInt(offset + 10), // episodeNo
                cursor.getInt(offset + 11), // type
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // name
                cursor.getShort(offset + 13) != 0, // isTryOut
                cursor.getLong(offset + 14) // downloadTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DownloadTrackM entity, int offset) {
        // Refills an existing object in place, using the same mapping as the constructor form
        // above.
        entity.setTrackId(cursor.getLong(offset + 0));
        entity.setAlbumId(cursor.getLong(offset + 1));
        entity.setDownloadState(cursor.getInt(offset + 2));
        entity.setDownloadPriority(cursor.getInt(offset + 3));
        entity.setContentLength(cursor.getLong(offset + 4));
        entity.setDownloadedSize(cursor.getLong(offset + 5));
        entity.setDownloadUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSavedFileToSdcardPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDuration(cursor.getLong(offset + 8));
        entity.setTitle(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setEpisodeNo(cursor.getInt(offset + 10));
        entity.setType(cursor.getInt(offset + 11));
        entity.setName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        // Any non-zero stored value reads as true, and only 0 reads as false.
        entity.setIsTryOut(cursor.getShort(offset + 13) != 0);
        entity.setDownloadTime(cursor.getLong(offset + 14));
    }

    @Override
    protected final Long updateKeyAfterInsert(DownloadTrackM entity, long rowId) {
        // _id is INTEGER PRIMARY KEY and therefore SQLite's rowid, so rowId equals the trackId
        // bound at position 1.
        entity.setTrackId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DownloadTrackM entity) {
        // A non-null entity always yields a key, which is 0 if trackId was never set, because the
        // field is a primitive long.
        if (entity != null) {
            return entity.getTrackId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadTrackM entity) {
        // A primitive key has no unset state to test, so AbstractDao.save, which relies on this
        // method, ends in this exception.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update and refresh for downloaded tracks.
        return true;
    }

    /**
     * Internal query to resolve the "list" to-many relationship of DownloadAlbumM.
     */
    public List<DownloadTrackM> _queryDownloadAlbumM_List(long albumId) {
        // The lock guards only the building of the shared query, so two threads arriving first do
        // not both build one. Running the query happens outside the lock.
        synchronized (this) {
            if (downloadAlbumM_ListQuery == null) {
                QueryBuilder<DownloadTrackM> queryBuilder = queryBuilder();
                // eq(null) only reserves the parameter slot. The real album id is set on each
                // call, so one built query serves every album.
                queryBuilder.where(Properties.AlbumId.eq(null));
                downloadAlbumM_ListQuery = queryBuilder.build();
            }
        }
        // A greenDAO Query belongs to one thread, so forCurrentThread returns this thread's copy.
        // Setting the parameter on it therefore does not disturb a lookup running on another
        // thread.
        Query<DownloadTrackM> query = downloadAlbumM_ListQuery.forCurrentThread();
        // Index 0 is the single placeholder from the where clause. For albumId 42 the list holds
        // every row whose ALBUM_ID is 42, and it is empty if there are none.
        query.setParameter(0, albumId);
        return query.list();
    }

}
