/*
 * Maps PictureBookRecordEntity objects to rows of the PICTURE_BOOK_RECORD_ENTITY table through the
 * hooks that greenDAO's AbstractDao calls to write and read rows. The bindValues methods fill
 * statement parameters 1 to 4 for inserts and updates, and readKey and the two readEntity methods
 * read the same four columns back from a cursor, starting at a given offset. Four things must stay
 * in step: the column order in createTable, the Property ordinals, the bind positions and the
 * cursor offsets. Adding or moving a column therefore means changing all four. The key is a
 * primitive long, so every entity already has a key value.
 */
package com.ximalaya.ting.kid.data.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.ting.kid.data.database.model.PictureBookRecordEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PICTURE_BOOK_RECORD_ENTITY".
 */
public class PictureBookRecordEntityDao extends AbstractDao<PictureBookRecordEntity, Long> {

    public static final String TABLENAME = "PICTURE_BOOK_RECORD_ENTITY";

    /**
     * Properties of entity PictureBookRecordEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * bookId is the primary key and is stored in the _id column. Being a primitive long, it
         * can never be null.
         */
        public final static Property BookId = new Property(0, long.class, "bookId", true, "_id");
        public final static Property PageIndex = new Property(1, int.class, "pageIndex", false, "PAGE_INDEX");
        /**
         * IS_COMPLETE is an INTEGER column. bindValues stores true as 1 and false as 0, and
         * readEntity turns any non-zero value back into true.
         */
        public final static Property IsComplete = new Property(2, boolean.class, "isComplete", false, "IS_COMPLETE");
        public final static Property OccurTime = new Property(3, long.class, "occurTime", false, "OCCUR_TIME");
    }


    public PictureBookRecordEntityDao(DaoConfig config) {
        super(config);
    }

    public PictureBookRecordEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this when the table already exists does nothing instead
        // of raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // In SQLite an INTEGER PRIMARY KEY column is the rowid itself, so the stored bookId and
        // the rowid reported after an insert are the same number.
        db.execSQL("CREATE TABLE " + constraint + "\"PICTURE_BOOK_RECORD_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: bookId
                "\"PAGE_INDEX\" INTEGER NOT NULL ," + // 1: pageIndex
                "\"IS_COMPLETE\" INTEGER NOT NULL ," + // 2: isComplete
                "\"OCCUR_TIME\" INTEGER NOT NULL );"); // 3: occurTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PICTURE_BOOK_RECORD_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PictureBookRecordEntity entity) {
        // Clearing first resets every parameter to NULL, so nothing bound for a previous entity
        // survives on a reused statement.
        stmt.clearBindings();
        // Parameters are 1-based and follow the column order: 1 is _id, 2 is PAGE_INDEX, 3 is
        // IS_COMPLETE and 4 is OCCUR_TIME.
        stmt.bindLong(1, entity.getBookId());
        stmt.bindLong(2, entity.getPageIndex());
        stmt.bindLong(3, entity.getIsComplete() ? 1L : 0L);
        stmt.bindLong(4, entity.getOccurTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PictureBookRecordEntity entity) {
        // Same binding as the DatabaseStatement overload, for Android's SQLiteStatement; a change
        // to one must be made to the other.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getBookId());
        stmt.bindLong(2, entity.getPageIndex());
        stmt.bindLong(3, entity.getIsComplete() ? 1L : 0L);
        stmt.bindLong(4, entity.getOccurTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of the four columns. It is read without an isNull check because the
        // key field is primitive.
        return cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public PictureBookRecordEntity readEntity(Cursor cursor, int offset) {
        // Example: the row (7, 3, 1, 1000) at offset 0 gives bookId 7, pageIndex 3, isComplete
        // true (because 1 != 0) and occurTime 1000.
        PictureBookRecordEntity entity = new PictureBookRecordEntity( //
                cursor.getLong(offset + 0), // bookId
                cursor.getInt(offset + 1), // pageIndex
                cursor.getShort(offset + 2) != 0, // isComplete
                cursor.getLong(offset + 3) // occurTime
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, PictureBookRecordEntity entity, int offset) {
        // Overwrites all four fields of an existing object, using the same column-to-offset
        // mapping as the constructor path above.
        entity.setBookId(cursor.getLong(offset + 0));
        entity.setPageIndex(cursor.getInt(offset + 1));
        entity.setIsComplete(cursor.getShort(offset + 2) != 0);
        entity.setOccurTime(cursor.getLong(offset + 3));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(PictureBookRecordEntity entity, long rowId) {
        // Because _id is the rowid, the rowId returned by the insert equals the bookId that was
        // bound. Storing it keeps the object and the row in agreement.
        entity.setBookId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PictureBookRecordEntity entity) {
        if (entity != null) {
            return entity.getBookId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PictureBookRecordEntity entity) {
        // The key is long, so a key is always present.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that existing objects of this type may be updated and
        // refreshed in place.
        return true;
    }

}
