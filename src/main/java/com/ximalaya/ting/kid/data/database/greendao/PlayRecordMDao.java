/*
 * Maps PlayRecordM objects to rows of the nineteen-column PLAY_RECORD_M table for greenDAO's
 * AbstractDao. The bindValues methods copy entity fields into statement parameters 1 to 19 for
 * inserts and updates, and readKey and the two readEntity methods copy the same columns back out
 * of a cursor from a given offset. The key recordId is a nullable Long. An entity without one is
 * inserted with a NULL _id, SQLite chooses the id, and updateKeyAfterInsert writes that id back so
 * that hasKey then returns true. The Property ordinals, the column order in createTable, the bind
 * positions and the cursor offsets must all agree, so a new column needs matching changes in each.
 */
package com.ximalaya.ting.kid.data.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.ting.kid.data.database.model.PlayRecordM;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PLAY_RECORD_M".
 */
public class PlayRecordMDao extends AbstractDao<PlayRecordM, Long> {

    public static final String TABLENAME = "PLAY_RECORD_M";

    /**
     * Properties of entity PlayRecordM.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * recordId is the only boxed property, which lets a new record carry no id until it is
         * inserted.
         */
        public final static Property RecordId = new Property(0, Long.class, "recordId", true, "_id");
        public final static Property BreakSecond = new Property(1, int.class, "breakSecond", false, "BREAK_SECOND");
        /**
         * The four String properties (coverPath, shortIntro, title, trackTitle) are the only
         * nullable data columns. Every other column is NOT NULL and backed by a primitive.
         */
        public final static Property CoverPath = new Property(2, String.class, "coverPath", false, "COVER_PATH");
        public final static Property EndedAt = new Property(3, long.class, "endedAt", false, "ENDED_AT");
        public final static Property AlbumId = new Property(4, long.class, "albumId", false, "ALBUM_ID");
        public final static Property Length = new Property(5, long.class, "length", false, "LENGTH");
        public final static Property ShortIntro = new Property(6, String.class, "shortIntro", false, "SHORT_INTRO");
        public final static Property StartedAt = new Property(7, long.class, "startedAt", false, "STARTED_AT");
        public final static Property Title = new Property(8, String.class, "title", false, "TITLE");
        public final static Property TrackTitle = new Property(9, String.class, "trackTitle", false, "TRACK_TITLE");
        public final static Property TrackId = new Property(10, long.class, "trackId", false, "TRACK_ID");
        public final static Property OccurTime = new Property(11, long.class, "occurTime", false, "OCCUR_TIME");
        public final static Property TrackIndex = new Property(12, int.class, "trackIndex", false, "TRACK_INDEX");
        /**
         * isPaid is a boolean kept as 0 or 1 in an INTEGER column.
         */
        public final static Property IsPaid = new Property(13, boolean.class, "isPaid", false, "IS_PAID");
        public final static Property Status = new Property(14, int.class, "status", false, "STATUS");
        public final static Property TrackRecordId = new Property(15, long.class, "trackRecordId", false, "TRACK_RECORD_ID");
        public final static Property VipType = new Property(16, int.class, "vipType", false, "VIP_TYPE");
        public final static Property AlbumType = new Property(17, int.class, "albumType", false, "ALBUM_TYPE");
        /**
         * syncState is the last column: ordinal 18, bound at parameter 19 and read at offset + 18.
         */
        public final static Property SyncState = new Property(18,int.class, "syncState", false, "SYNC_STATE");
    }


    public PlayRecordMDao(DaoConfig config) {
        super(config);
    }

    public PlayRecordMDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on an existing table does nothing instead of raising
        // an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With AUTOINCREMENT, SQLite gives each new row an id larger than any this table has used
        // before, so an id freed by a delete is not handed to a later record.
        db.execSQL("CREATE TABLE " + constraint + "\"PLAY_RECORD_M\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: recordId
                "\"BREAK_SECOND\" INTEGER NOT NULL ," + // 1: breakSecond
                "\"COVER_PATH\" TEXT," + // 2: coverPath
                "\"ENDED_AT\" INTEGER NOT NULL ," + // 3: endedAt
                "\"ALBUM_ID\" INTEGER NOT NULL ," + // 4: albumId
                "\"LENGTH\" INTEGER NOT NULL ," + // 5: length
                "\"SHORT_INTRO\" TEXT," + // 6: shortIntro
                "\"STARTED_AT\" INTEGER NOT NULL ," + // 7: startedAt
                "\"TITLE\" TEXT," + // 8: title
                "\"TRACK_TITLE\" TEXT," + // 9: trackTitle
                "\"TRACK_ID\" INTEGER NOT NULL ," + // 10: trackId
                "\"OCCUR_TIME\" INTEGER NOT NULL ," + // 11: occurTime
                "\"TRACK_INDEX\" INTEGER NOT NULL ," + // 12: trackIndex
                "\"IS_PAID\" INTEGER NOT NULL ," + // 13: isPaid
                "\"STATUS\" INTEGER NOT NULL ," + // 14: status
                "\"TRACK_RECORD_ID\" INTEGER NOT NULL ," + // 15: track record id
                "\"VIP_TYPE\" INTEGER NOT NULL ," + // 16: vip type
                "\"ALBUM_TYPE\" INTEGER NOT NULL ," + // 17: album type
                "\"SYNC_STATE\" INTEGER NOT NULL " + // 18: SYNC_STATE
                ");");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping removes every stored play record. With ifExists false, the statement fails if
        // the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAY_RECORD_M\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlayRecordM entity) {
        // Clearing matters here because null fields are skipped rather than bound. After
        // clearBindings a skipped parameter is NULL, not a value left over from an earlier entity
        // on a reused statement.
        stmt.clearBindings();

        Long recordId = entity.getRecordId();
        // A null recordId leaves parameter 1 as NULL, so on insert SQLite assigns a fresh id for
        // the AUTOINCREMENT column.
        if (recordId != null) {
            stmt.bindLong(1, recordId);
        }
        stmt.bindLong(2, entity.getBreakSecond());

        String coverPath = entity.getCoverPath();
        // Each String field follows this pattern: a null value leaves its TEXT column NULL.
        if (coverPath != null) {
            stmt.bindString(3, coverPath);
        }
        stmt.bindLong(4, entity.getEndedAt());
        stmt.bindLong(5, entity.getAlbumId());
        stmt.bindLong(6, entity.getLength());

        String shortIntro = entity.getShortIntro();
        if (shortIntro != null) {
            stmt.bindString(7, shortIntro);
        }
        stmt.bindLong(8, entity.getStartedAt());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(9, title);
        }

        String trackTitle = entity.getTrackTitle();
        if (trackTitle != null) {
            stmt.bindString(10, trackTitle);
        }
        stmt.bindLong(11, entity.getTrackId());
        stmt.bindLong(12, entity.getOccurTime());
        stmt.bindLong(13, entity.getTrackIndex());
        // true is stored as 1 and false as 0. readEntity maps any non-zero value back to true.
        stmt.bindLong(14, entity.getIsPaid() ? 1L : 0L);
        stmt.bindLong(15, entity.getStatus());
        // Each parameter number is the column ordinal plus one; for example, trackRecordId has
        // ordinal 15 and goes to parameter 16.
        stmt.bindLong(16, entity.getTrackRecordId());
        stmt.bindLong(17, entity.getVipType());
        stmt.bindLong(18, entity.getAlbumType());
        stmt.bindLong(19, entity.getSyncState());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PlayRecordM entity) {
        // Mirrors the DatabaseStatement overload for Android's SQLiteStatement; any change to one
        // must be made to the other.
        stmt.clearBindings();

        Long recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindLong(1, recordId);
        }
        stmt.bindLong(2, entity.getBreakSecond());

        String coverPath = entity.getCoverPath();
        if (coverPath != null) {
            stmt.bindString(3, coverPath);
        }
        stmt.bindLong(4, entity.getEndedAt());
        stmt.bindLong(5, entity.getAlbumId());
        stmt.bindLong(6, entity.getLength());

        String shortIntro = entity.getShortIntro();
        if (shortIntro != null) {
            stmt.bindString(7, shortIntro);
        }
        stmt.bindLong(8, entity.getStartedAt());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(9, title);
        }

        String trackTitle = entity.getTrackTitle();
        if (trackTitle != null) {
            stmt.bindString(10, trackTitle);
        }
        stmt.bindLong(11, entity.getTrackId());
        stmt.bindLong(12, entity.getOccurTime());
        stmt.bindLong(13, entity.getTrackIndex());
        stmt.bindLong(14, entity.getIsPaid() ? 1L : 0L);
        stmt.bindLong(15, entity.getStatus());
        stmt.bindLong(16, entity.getTrackRecordId());
        stmt.bindLong(17, entity.getVipType());
        stmt.bindLong(18, entity.getAlbumType());
        stmt.bindLong(19, entity.getSyncState());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id comes back as null rather than 0, matching the nullable Long key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public PlayRecordM readEntity(Cursor cursor, int offset) {
        // Nullable columns are tested with isNull first so that NULL comes back as null, while the
        // NOT NULL columns are read directly. Example: a row with IS_PAID 0 and TITLE NULL yields
        // isPaid false and title null.
        PlayRecordM entity = new PlayRecordM( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // recordId
                cursor.getInt(offset + 1), // breakSecond
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // coverPath
                cursor.getLong(offset + 3), // endedAt
                cursor.getLong(offset + 4), // albumId
                cursor.getLong(offset + 5), // length
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // shortIntro
                cursor.getLong(offset + 7), // startedAt
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // title
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // trackTitle
                cursor.getLong(offset + 10), // trackId
                cursor.getLong(offset + 11), // occurTime
                cursor.getInt(offset + 12), // trackIndex
                cursor.getShort(offset + 13) != 0, // isPaid
                cursor.getInt(offset + 14), // status
                cursor.getLong(offset + 15), // track record id
                cursor.getInt(offset + 16), // vip type
                cursor.getInt(offset + 17), // album type
                cursor.getInt(offset + 18) // sync state
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, PlayRecordM entity, int offset) {
        // Refills an existing object field by field, using the same column-to-offset mapping as
        // the constructor path above.
        entity.setRecordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBreakSecond(cursor.getInt(offset + 1));
        entity.setCoverPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEndedAt(cursor.getLong(offset + 3));
        entity.setAlbumId(cursor.getLong(offset + 4));
        entity.setLength(cursor.getLong(offset + 5));
        entity.setShortIntro(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStartedAt(cursor.getLong(offset + 7));
        entity.setTitle(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTrackTitle(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTrackId(cursor.getLong(offset + 10));
        entity.setOccurTime(cursor.getLong(offset + 11));
        entity.setTrackIndex(cursor.getInt(offset + 12));
        entity.setIsPaid(cursor.getShort(offset + 13) != 0);
        entity.setStatus(cursor.getInt(offset + 14));
        entity.setTrackRecordId(cursor.getLong(offset + 15));
        entity.setVipType(cursor.getInt(offset + 16));
        entity.setAlbumType(cursor.getInt(offset + 17));
        entity.setSyncState(cursor.getInt(offset + 18));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(PlayRecordM entity, long rowId) {
        // Example: an entity with a null recordId is inserted and SQLite gives the row id 42. This
        // call sets recordId to 42 and returns it, after which hasKey is true and getKey returns
        // 42.
        entity.setRecordId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PlayRecordM entity) {
        if (entity != null) {
            return entity.getRecordId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PlayRecordM entity) {
        // An entity counts as keyed only once recordId is set, either by the caller or by
        // updateKeyAfterInsert. Unlike getKey there is no null check, so a null entity throws
        // NullPointerException.
        return entity.getRecordId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that existing objects of this type may be updated and
        // refreshed in place.
        return true;
    }

}
