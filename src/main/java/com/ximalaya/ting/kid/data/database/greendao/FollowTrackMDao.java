/*
 * Maps FollowTrackM entities to and from rows of the FOLLOW_TRACK_M SQLite table through
 * greenDAO's AbstractDao, keyed by a Long. The column order is kept in four places that must stay
 * in step: the Properties ordinals, the column list in createTable, the bind positions in both
 * bindValues overloads (ordinal + 1) and the cursor offsets in both readEntity methods. Adding or
 * moving a column means changing all of them together. After an insert, updateKeyAfterInsert
 * writes the new row id back into the entity. Only id, readTitle, path and coverPath may hold
 * null; every other column is a NOT NULL primitive.
 */
package com.ximalaya.ting.kid.data.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.ting.kid.data.database.model.FollowTrackM;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FOLLOW_TRACK_M".
 */
public class FollowTrackMDao extends AbstractDao<FollowTrackM, Long> {

    /**
     * The same table name is also written out literally in createTable and dropTable, so a rename
     * has to change all three.
     */
    public static final String TABLENAME = "FOLLOW_TRACK_M";

    /**
     * Properties of entity FollowTrackM.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * An ordinal is a column index: ordinal N is read at cursor offset + N and bound at
         * statement position N + 1. Id is the only primary-key property and maps to the "_id"
         * column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ReadTitle = new Property(1, String.class, "readTitle", false, "READ_TITLE");
        /**
         * Properties with primitive types (long, int) match the NOT NULL columns in createTable
         * and the bindLong calls that have no null check.
         */
        public final static Property SetId = new Property(2, long.class, "setId", false, "SET_ID");
        public final static Property RecordId = new Property(3, long.class, "recordId", false, "RECORD_ID");
        public final static Property CreateTime = new Property(4, long.class, "createTime", false, "CREATE_TIME");
        public final static Property Duration = new Property(5, long.class, "duration", false, "DURATION");
        public final static Property SetType = new Property(6, int.class, "setType", false, "SET_TYPE");
        public final static Property Path = new Property(7, String.class, "path", false, "PATH");
        public final static Property ReadType = new Property(8, int.class, "readType", false, "READ_TYPE");
        public final static Property CoverPath = new Property(9, String.class, "coverPath", false, "COVER_PATH");
        public final static Property UploadId = new Property(10, long.class, "uploadId", false, "UPLOAD_ID");
    }

    public FollowTrackMDao(DaoConfig config) {
        super(config);
    }

    /**
     * Both constructors hand the DaoConfig to the base class; this one also gives it the
     * DaoSession.
     */
    public FollowTrackMDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, running this on a database that already has the table does nothing
        // instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Because _id is declared INTEGER PRIMARY KEY AUTOINCREMENT, SQLite gives out growing ids
        // and does not reuse ones freed by deletes.
        db.execSQL("CREATE TABLE " + constraint + "\"FOLLOW_TRACK_M\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"READ_TITLE\" TEXT," + // 1: readTitle
                "\"SET_ID\" INTEGER NOT NULL ," + // 2: setId
                "\"RECORD_ID\" INTEGER NOT NULL ," + // 3: recordId
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 4: createTime
                "\"DURATION\" INTEGER NOT NULL ," + // 5: duration
                "\"SET_TYPE\" INTEGER NOT NULL ," + // 6: setType
                "\"PATH\" TEXT," + // 7: path
                "\"READ_TYPE\" INTEGER NOT NULL ," + // 8: readType
                "\"COVER_PATH\" TEXT," + // 9: coverPath
                "\"UPLOAD_ID\" INTEGER NOT NULL );"); // 10: uploadId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, the drop fails on a database that lacks the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FOLLOW_TRACK_M\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FollowTrackM entity) {
        // Clearing first resets every position to NULL, so a skipped bind for a null id or text
        // field stores NULL rather than a value left from the previous entity. A null id lets
        // SQLite assign the key.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String readTitle = entity.getReadTitle();
        if (readTitle != null) {
            stmt.bindString(2, readTitle);
        }
        // Primitive getters need no null check; these positions line up with the NOT NULL columns.
        stmt.bindLong(3, entity.getSetId());
        stmt.bindLong(4, entity.getRecordId());
        stmt.bindLong(5, entity.getCreateTime());
        stmt.bindLong(6, entity.getDuration());
        stmt.bindLong(7, entity.getSetType());

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(8, path);
        }
        stmt.bindLong(9, entity.getReadType());

        String coverPath = entity.getCoverPath();
        if (coverPath != null) {
            stmt.bindString(10, coverPath);
        }
        stmt.bindLong(11, entity.getUploadId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FollowTrackM entity) {
        // This overload binds exactly as the DatabaseStatement overload does, so any change must
        // be made in both.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String readTitle = entity.getReadTitle();
        if (readTitle != null) {
            stmt.bindString(2, readTitle);
        }
        stmt.bindLong(3, entity.getSetId());
        stmt.bindLong(4, entity.getRecordId());
        stmt.bindLong(5, entity.getCreateTime());
        stmt.bindLong(6, entity.getDuration());
        stmt.bindLong(7, entity.getSetType());

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(8, path);
        }
        stmt.bindLong(9, entity.getReadType());

        String coverPath = entity.getCoverPath();
        if (coverPath != null) {
            stmt.bindString(10, coverPath);
        }
        stmt.bindLong(11, entity.getUploadId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of this entity's slice of the cursor; offset allows the
        // entity's columns to start partway into a wider row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FollowTrackM readEntity(Cursor cursor, int offset) {
        // Arguments follow the entity constructor's order and the column order. Each nullable
        // column is checked with isNull, so an SQL NULL reaches the entity as null.
        FollowTrackM entity = new FollowTrackM( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // readTitle
                cursor.getLong(offset + 2), // setId
                cursor.getLong(offset + 3), // recordId
                cursor.getLong(offset + 4), // createTime
                cursor.getLong(offset + 5), // duration
                cursor.getInt(offset + 6), // setType
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // path
                cursor.getInt(offset + 8), // readType
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // coverPath
                cursor.getLong(offset + 10) // uploadId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FollowTrackM entity, int offset) {
        // Fills an existing instance in place, using the same column mapping as the constructor
        // form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setReadTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSetId(cursor.getLong(offset + 2));
        entity.setRecordId(cursor.getLong(offset + 3));
        entity.setCreateTime(cursor.getLong(offset + 4));
        entity.setDuration(cursor.getLong(offset + 5));
        entity.setSetType(cursor.getInt(offset + 6));
        entity.setPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setReadType(cursor.getInt(offset + 8));
        entity.setCoverPath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUploadId(cursor.getLong(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(FollowTrackM entity, long rowId) {
        // For an INTEGER PRIMARY KEY column the inserted rowid is the _id itself, so writing it
        // back gives the entity its key. For example, the first insert into a new table returns 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FollowTrackM entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FollowTrackM entity) {
        // Unlike getKey, this dereferences entity, so the entity must not be null. An entity whose
        // id is null counts as having no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update calls on this DAO.
        return true;
    }

}
