package com.ximalaya.ting.kid.data.database;

import android.content.Context;

import com.ximalaya.ting.kid.data.database.greendao.DaoSession;
import com.ximalaya.ting.kid.data.database.greendao.DownloadAlbumMDao;
import com.ximalaya.ting.kid.data.database.greendao.DownloadBgmMDao;
import com.ximalaya.ting.kid.data.database.greendao.DownloadTrackMDao;
import com.ximalaya.ting.kid.data.database.greendao.FollowTrackMDao;
import com.ximalaya.ting.kid.data.database.greendao.PictureBookRecordEntityDao;
import com.ximalaya.ting.kid.data.database.greendao.PlayRecordMDao;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Opens the greenDAO database of one account and child. Without an account (or child) the shared
 * guest database is used, which also holds the download tables.
 */
public class DatabaseHelper extends DatabaseOpenHelper {

    private static final int SCHEMA_VERSION = 1;
    private static final String DB_PREFIX = "ting_kid";

    private DaoSession daoSession;

    /**
     * Every call opens its own helper, so closing one does not close the database for the others.
     */
    public static DatabaseHelper obtain(Context context, Account account, Child child) {
        return new DatabaseHelper(context.getApplicationContext(), databaseName(account, child));
    }

    /**
     * For example "ting_kid_1001_2002.db" for account 1001 and child 2002, "ting_kid.db" for the
     * guest.
     */
    private static String databaseName(Account account, Child child) {
        StringBuilder name = new StringBuilder(DB_PREFIX);
        if (account != null && child != null) {
            name.append('_').append(account.getId());
            name.append('_').append(child.getId());
        }
        return name.append(".db").toString();
    }

    private DatabaseHelper(Context context, String name) {
        super(context, name, SCHEMA_VERSION);
    }

    private static void createAllTables(Database db, boolean ifNotExists) {
        PlayRecordMDao.createTable(db, ifNotExists);
        PictureBookRecordEntityDao.createTable(db, ifNotExists);
        DownloadAlbumMDao.createTable(db, ifNotExists);
        DownloadTrackMDao.createTable(db, ifNotExists);
        DownloadBgmMDao.createTable(db, ifNotExists);
        FollowTrackMDao.createTable(db, ifNotExists);
    }

    @Override
    public void onCreate(Database db) {
        createAllTables(db, false);
    }

    /**
     * Adds the tables a newer schema brings; existing tables and rows are kept.
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        createAllTables(db, true);
    }

    /**
     * Opens the database on first use; later calls return the same session.
     */
    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            Database db = getWritableDb();
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap = new HashMap<>();
            daoConfigMap.put(PlayRecordMDao.class, new DaoConfig(db, PlayRecordMDao.class));
            daoConfigMap.put(PictureBookRecordEntityDao.class, new DaoConfig(db, PictureBookRecordEntityDao.class));
            daoConfigMap.put(DownloadAlbumMDao.class, new DaoConfig(db, DownloadAlbumMDao.class));
            daoConfigMap.put(DownloadTrackMDao.class, new DaoConfig(db, DownloadTrackMDao.class));
            daoConfigMap.put(DownloadBgmMDao.class, new DaoConfig(db, DownloadBgmMDao.class));
            daoConfigMap.put(FollowTrackMDao.class, new DaoConfig(db, FollowTrackMDao.class));
            daoSession = new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
        }
        return daoSession;
    }

    /**
     * Deletes the user's records (play, picture-book and follow-read rows) and closes the database.
     * Download rows stay, since the guest database shares them.
     */
    public synchronized void clearData() {
        DaoSession session = getDaoSession();
        session.getPlayRecordMDao().deleteAll();
        session.getPictureBookRecordEntityDao().deleteAll();
        session.getFollowTrackMDao().deleteAll();
        session.clear();
        close();
    }

    @Override
    public synchronized void close() {
        super.close();
        daoSession = null;
    }
}
