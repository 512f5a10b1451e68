package com.zalrovo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类。
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * @param context      上下文
     * @param name         数据库名字
     * @param factory      CursorFactory
     * @param databaseCode 数据库版本
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int
            databaseCode) {
        // Passes everything to SQLiteOpenHelper. Subclasses supply onCreate and onUpgrade, which
        // run on creation or when databaseCode exceeds the stored version.
        super(context, name, factory, databaseCode);
    }

}
