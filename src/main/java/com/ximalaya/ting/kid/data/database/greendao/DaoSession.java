/*
 * Builds and holds one DAO for each of the six tables of a single open database. The constructor
 * clones each config from the given map and sets up its identity scope. It then wraps each config
 * in a DAO bound to this session and registers that DAO under its entity class, so the session's
 * generic methods can route an entity to its table. clear() drops every cached entity, so later
 * reads go back to the database.
 */
package com.ximalaya.ting.kid.data.database.greendao;

import com.ximalaya.ting.kid.data.database.model.DownloadAlbumM;
import com.ximalaya.ting.kid.data.database.model.DownloadBgmM;
import com.ximalaya.ting.kid.data.database.model.DownloadTrackM;
import com.ximalaya.ting.kid.data.database.model.FollowTrackM;
import com.ximalaya.ting.kid.data.database.model.PictureBookRecordEntity;
import com.ximalaya.ting.kid.data.database.model.PlayRecordM;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds one DAO per table of a database, all sharing that database.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig playRecordMDaoConfig;
    private final DaoConfig pictureBookRecordEntityDaoConfig;
    private final DaoConfig downloadAlbumMDaoConfig;
    private final DaoConfig downloadTrackMDaoConfig;
    private final DaoConfig downloadBgmMDaoConfig;
    private final DaoConfig followTrackMDaoConfig;

    private final PlayRecordMDao playRecordMDao;
    private final PictureBookRecordEntityDao pictureBookRecordEntityDao;
    private final DownloadAlbumMDao downloadAlbumMDao;
    private final DownloadTrackMDao downloadTrackMDao;
    private final DownloadBgmMDao downloadBgmMDao;
    private final FollowTrackMDao followTrackMDao;

    /**
     * daoConfigMap must hold an entry for each of the six DAO classes; a missing one makes get
     * return null and the clone call throw NullPointerException. type decides how loaded entities
     * are cached by key; DatabaseHelper passes IdentityScopeType.Session.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The identity scope is set up on the clone, so the config objects in the caller's map
        // stay unchanged.
        playRecordMDaoConfig = daoConfigMap.get(PlayRecordMDao.class).clone();
        playRecordMDaoConfig.initIdentityScope(type);

        pictureBookRecordEntityDaoConfig = daoConfigMap.get(PictureBookRecordEntityDao.class).clone();
        pictureBookRecordEntityDaoConfig.initIdentityScope(type);

        downloadAlbumMDaoConfig = daoConfigMap.get(DownloadAlbumMDao.class).clone();
        downloadAlbumMDaoConfig.initIdentityScope(type);

        downloadTrackMDaoConfig = daoConfigMap.get(DownloadTrackMDao.class).clone();
        downloadTrackMDaoConfig.initIdentityScope(type);

        downloadBgmMDaoConfig = daoConfigMap.get(DownloadBgmMDao.class).clone();
        downloadBgmMDaoConfig.initIdentityScope(type);

        followTrackMDaoConfig = daoConfigMap.get(FollowTrackMDao.class).clone();
        followTrackMDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its identity scope, because each DAO
        // takes its scope from the config it receives.
        playRecordMDao = new PlayRecordMDao(playRecordMDaoConfig, this);
        pictureBookRecordEntityDao = new PictureBookRecordEntityDao(pictureBookRecordEntityDaoConfig, this);
        downloadAlbumMDao = new DownloadAlbumMDao(downloadAlbumMDaoConfig, this);
        downloadTrackMDao = new DownloadTrackMDao(downloadTrackMDaoConfig, this);
        downloadBgmMDao = new DownloadBgmMDao(downloadBgmMDaoConfig, this);
        followTrackMDao = new FollowTrackMDao(followTrackMDaoConfig, this);

        // Registering by entity class lets AbstractDaoSession methods such as insert(entity) find
        // the right DAO; an unregistered class has no DAO for those calls.
        registerDao(PlayRecordM.class, playRecordMDao);
        registerDao(PictureBookRecordEntity.class, pictureBookRecordEntityDao);
        registerDao(DownloadAlbumM.class, downloadAlbumMDao);
        registerDao(DownloadTrackM.class, downloadTrackMDao);
        registerDao(DownloadBgmM.class, downloadBgmMDao);
        registerDao(FollowTrackM.class, followTrackMDao);
    }

    /**
     * Empties the identity scopes, so entities are read fresh from the database afterwards.
     */
    public void clear() {
        // Only cached objects are dropped and table rows stay; DatabaseHelper.clearData calls this
        // after its deleteAll calls.
        playRecordMDaoConfig.clearIdentityScope();
        pictureBookRecordEntityDaoConfig.clearIdentityScope();
        downloadAlbumMDaoConfig.clearIdentityScope();
        downloadTrackMDaoConfig.clearIdentityScope();
        downloadBgmMDaoConfig.clearIdentityScope();
        followTrackMDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the same DAO for the whole life of the session; DatabaseHelper.close
     * then discards the session.
     */
    public PlayRecordMDao getPlayRecordMDao() {
        return playRecordMDao;
    }

    public PictureBookRecordEntityDao getPictureBookRecordEntityDao() {
        return pictureBookRecordEntityDao;
    }

    public DownloadAlbumMDao getDownloadAlbumMDao() {
        return downloadAlbumMDao;
    }

    public DownloadTrackMDao getDownloadTrackMDao() {
        return downloadTrackMDao;
    }

    public DownloadBgmMDao getDownloadBgmMDao() {
        return downloadBgmMDao;
    }

    public FollowTrackMDao getFollowTrackMDao() {
        return followTrackMDao;
    }

}
