/*
 * Maps a downloaded album between the domain DownloadAlbum and a greenDAO entity row, and carries
 * the album's tracks as a lazily loaded list of DownloadTrackM rows fetched by albumId. from
 * builds a detached entity from a domain album. Once greenDAO attaches the entity through
 * __setDaoSession, getList can query the tracks, and delete, refresh and update can reach the
 * album DAO. convert turns the row and its tracks back into a domain album, so it needs either a
 * loaded list or an attached session.
 */
package com.ximalaya.ting.kid.data.database.model;

import com.ximalaya.ting.kid.data.database.greendao.DaoSession;
import com.ximalaya.ting.kid.data.database.greendao.DownloadAlbumMDao;
import com.ximalaya.ting.kid.data.database.greendao.DownloadTrackMDao;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.track.DownloadAlbum;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class DownloadAlbumM implements Convertible<DownloadAlbum> {

    private long albumId;
    private String name;
    private String coverImageUrl;
    private int type;
    private long uid;
    private String briefIntro;
    /**
     * Set by from to the current wall-clock time in milliseconds when the entity is built, not
     * copied from the domain album.
     */
    private long downloadTime;

    /**
     * Cached tracks of this album; null means not loaded yet, and getList fills it on demand from
     * the track DAO.
     */
    private List<DownloadTrackM> list;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient DownloadAlbumMDao myDao;

    /**
     * Copies the album fields one by one; the track list stays unset and daoSession stays null
     * until greenDAO attaches the entity.
     */
    public static DownloadAlbumM from(DownloadAlbum album) {
        DownloadAlbumM m = new DownloadAlbumM();
        m.setAlbumId(album.getAlbumId());
        m.setName(album.getName());
        m.setCoverImageUrl(album.getCoverImageUrl());
        m.setType(album.getType());
        m.setUid(album.getUid());
        m.setBriefIntro(album.getBriefIntro());
        m.setDownloadTime(System.currentTimeMillis());
        return m;
    }

    public DownloadAlbumM(long albumId, String name, String coverImageUrl, int type,
                          long uid, String briefIntro, long downloadTime) {
        this.albumId = albumId;
        this.name = name;
        this.coverImageUrl = coverImageUrl;
        this.type = type;
        this.uid = uid;
        this.briefIntro = briefIntro;
        this.downloadTime = downloadTime;
    }

    public DownloadAlbumM() {
    }

    /**
     * Converts each cached track with its own convert, so the resulting album's list is empty,
     * never null, when no tracks are found.
     */
    @Override
    public DownloadAlbum convert() {
        List<DownloadTrack> list = new ArrayList<>();
        // Loads tracks only when none are cached; on a detached entity getList throws
        // DaoException, so converting an entity made by from fails until it is attached.
        if (this.list == null) {
            this.list = getList();
        }
        List<DownloadTrackM> trackModels = this.list;
        if (trackModels != null) {
            for (DownloadTrackM trackM : trackModels) {
                list.add(trackM.convert());
            }
        }
        return new DownloadAlbum.Builder()
                .setAlbumId(albumId)
                .setCoverImageUrl(coverImageUrl)
                .setType(type)
                .setName(name)
                .setUid(uid)
                .setBriefIntro(briefIntro)
                .setList(list)
                .build();
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getBriefIntro() {
        return briefIntro;
    }

    public void setBriefIntro(String briefIntro) {
        this.briefIntro = briefIntro;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<DownloadTrackM> getList() {
        if (list == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DownloadTrackMDao targetDao = daoSession.getDownloadTrackMDao();
            // Queries with the current albumId; once a list is cached, changing albumId does not
            // reload it until resetList clears the cache.
            List<DownloadTrackM> listNew = targetDao._queryDownloadAlbumM_List(albumId);
            // The query runs outside the lock, so two threads may both query; the inner check
            // keeps whichever result is stored first and drops the other.
            synchronized (this) {
                if (list == null) {
                    list = listNew;
                }
            }
        }
        return list;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetList() {
        list = null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is only assigned in __setDaoSession, so delete, refresh and update each throw
        // until greenDAO has attached this entity.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, clearing both the session and the album DAO so later
        // relation and DAO calls throw DaoException.
        myDao = daoSession != null ? daoSession.getDownloadAlbumMDao() : null;
    }
}
