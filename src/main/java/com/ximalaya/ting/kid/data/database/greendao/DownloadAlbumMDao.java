/*
 * Maps DownloadAlbumM objects to rows of the DOWNLOAD_ALBUM_M table and back, with albumId as the
 * primary key in the _id column. createTable and dropTable manage the schema. bindValues writes an
 * entity into a statement by column position, and readEntity rebuilds an entity from a cursor in
 * the same order. When an entity is attached it is given the owning DaoSession.
 */
package com.ximalaya.ting.kid.data.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.ting.kid.data.database.model.DownloadAlbumM;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DOWNLOAD_ALBUM_M".
 */
public class DownloadAlbumMDao extends AbstractDao<DownloadAlbumM, Long> {

    public static final String TABLENAME = "DOWNLOAD_ALBUM_M";

    /**
     * Properties of entity DownloadAlbumM.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal and the fourth marks the primary key. The
         * ordinals must match createTable's order, because bindValues uses ordinal plus one and
         * readEntity uses offset plus ordinal. For example, Name is bound at 2 and read at offset
         * + 1.
         */
        public final static Property AlbumId = new Property(0, long.class, "albumId", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property CoverImageUrl = new Property(2, String.class, "coverImageUrl", false, "COVER_IMAGE_URL");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
        public final static Property Uid = new Property(4, long.class, "uid", false, "UID");
        public final static Property BriefIntro = new Property(5, String.class, "briefIntro", false, "BRIEF_INTRO");
        public final static Property DownloadTime = new Property(6, long.class, "downloadTime", false, "DOWNLOAD_TIME");
    }

    /**
     * This stays null when the one-argument constructor is used, and attachEntity then hands the
     * entity a null session.
     */
    private DaoSession daoSession;


    public DownloadAlbumMDao(DaoConfig config) {
        super(config);
    }

    public DownloadAlbumMDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // DatabaseHelper.onUpgrade passes true, so an existing table and its rows are kept.
        // onCreate passes false, and the statement then fails if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_ALBUM_M\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: albumId
                "\"NAME\" TEXT," + // 1: name
                "\"COVER_IMAGE_URL\" TEXT," + // 2: coverImageUrl
                "\"TYPE\" INTEGER NOT NULL ," + // 3: type
                "\"UID\" INTEGER NOT NULL ," + // 4: uid
                "\"BRIEF_INTRO\" TEXT," + // 5: briefIntro
                "\"DOWNLOAD_TIME\" INTEGER NOT NULL );"); // 6: downloadTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_ALBUM_M\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadAlbumM entity) {
        // Clearing first leaves the parameter of each skipped null string as NULL, instead of the
        // previous entity's value.
        stmt.clearBindings();
        // Indexes are one-based and follow createTable's column order, from _id at 1 to
        // DOWNLOAD_TIME at 7.
        stmt.bindLong(1, entity.getAlbumId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String coverImageUrl = entity.getCoverImageUrl();
        if (coverImageUrl != null) {
            stmt.bindString(3, coverImageUrl);
        }
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getUid());

        String briefIntro = entity.getBriefIntro();
        if (briefIntro != null) {
            stmt.bindString(6, briefIntro);
        }
        stmt.bindLong(7, entity.getDownloadTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadAlbumM entity) {
        // This overload takes a raw Android SQLiteStatement and binds exactly as the
        // DatabaseStatement overload does, so a column change must be made in both.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAlbumId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String coverImageUrl = entity.getCoverImageUrl();
        if (coverImageUrl != null) {
            stmt.bindString(3, coverImageUrl);
        }
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getUid());

        String briefIntro = entity.getBriefIntro();
        if (briefIntro != null) {
            stmt.bindString(6, briefIntro);
        }
        stmt.bindLong(7, entity.getDownloadTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    @Override
    public DownloadAlbumM readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, 0 for a plain query; with
        // offset 4, name is read from column 5. Only the nullable text columns are checked with
        // isNull, because the numeric columns are NOT NULL.
        DownloadAlbumM entity = new DownloadAlbumM( //
                cursor.getLong(offset + 0), // albumId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // coverImageUrl
                cursor.getInt(offset + 3), // type
                cursor.getLong(offset + 4), // uid
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // briefIntro
                cursor.getLong(offset + 6) // downloadTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DownloadAlbumM entity, int offset) {
        // Refills an existing object in place, using the same column mapping as the constructor
        // form.
        entity.setAlbumId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCoverImageUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setUid(cursor.getLong(offset + 4));
        entity.setBriefIntro(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDownloadTime(cursor.getLong(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(DownloadAlbumM entity, long rowId) {
        // _id is declared INTEGER PRIMARY KEY, so it is SQLite's rowid and rowId equals the
        // albumId that was bound.
        entity.setAlbumId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DownloadAlbumM entity) {
        // Any non-null entity yields a key, which is 0 if albumId was never set, since the field
        // is a primitive long.
        if (entity != null) {
            return entity.getAlbumId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadAlbumM entity) {
        // The key is a primitive, so there is no unset state to test; AbstractDao.save, which asks
        // this method, ends in this exception.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update and refresh for this entity type.
        return true;
    }

    @Override
    protected final void attachEntity(DownloadAlbumM entity) {
        super.attachEntity(entity);
        // Gives the entity its session, so its track list can be loaded lazily.
        entity.__setDaoSession(daoSession);
    }

}
