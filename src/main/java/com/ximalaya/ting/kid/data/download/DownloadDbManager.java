/*
 * Stores downloaded tracks and albums through two greenDAO DAOs and reports query and delete
 * results to listeners. Public methods post their database work as runnables to one worker looper,
 * so the work runs one task at a time in posting order; getAllTracks and the listener add/remove
 * calls are the exceptions and run on the caller's thread. Results return to the main thread in
 * one of two ways. A listener passed with the call receives them directly; otherwise they go to
 * every listener in the shared list through a message code that callbackHandler maps to a callback
 * method.
 */
package com.ximalaya.ting.kid.data.download;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;

import com.ximalaya.download.android.DownloadTask;
import com.ximalaya.ting.kid.data.database.DatabaseHelper;
import com.ximalaya.ting.kid.data.database.greendao.DownloadAlbumMDao;
import com.ximalaya.ting.kid.data.database.greendao.DownloadTrackMDao;
import com.ximalaya.ting.kid.data.database.model.DownloadAlbumM;
import com.ximalaya.ting.kid.data.database.model.DownloadTrackM;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.domain.model.track.DownloadAlbum;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.service.listener.DownLoadTrackListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库管理
 * Manager for Database.
 */

public class DownloadDbManager {
    private static final String TAG = "f";
    /**
     * Shared between the caller thread, which adds and removes entries, and the main thread, which
     * iterates it in callbackHandler.
     */
    private List<DownLoadTrackListener> listeners = new ArrayList<>();
    private final DownloadTrackMDao trackDao;
    private final DownloadAlbumMDao albumDao;
    private WorkerHandler workerHandler;
    /**
     * Runs on the main looper and turns a message code into a callback on every registered
     * listener: 0 queryTrack, 1 queryTracks, 2 delTrack, 3 delTracks, 4 queryAlbum, 5 queryAlbums,
     * 6 delAlbum. Any other code is ignored, and so is every code while no listener is registered.
     */
    private Handler callbackHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (listeners == null || listeners.size() == 0) {
                return;
            }
            switch (msg.what) {
                case 0:
                    for (DownLoadTrackListener downLoadTrackListener : listeners) {
                        downLoadTrackListener.queryTrack((DownloadTrack) msg.obj);
                    }
                    break;
                case 1:
                    for (DownLoadTrackListener downLoadTrackListener : listeners) {
                        downLoadTrackListener.queryTracks((List) msg.obj);
                    }
                    break;
                case 2:
                    for (DownLoadTrackListener downLoadTrackListener : listeners) {
                        downLoadTrackListener.delTrack((DownloadTrack) msg.obj);
                    }
                    break;
                case 3:
                    for (DownLoadTrackListener downLoadTrackListener : listeners) {
                        downLoadTrackListener.delTracks((List) msg.obj);
                    }
                    break;
                case 4:
                    for (DownLoadTrackListener downLoadTrackListener : listeners) {
                        downLoadTrackListener.queryAlbum((DownloadAlbum) msg.obj);
                    }
                    break;
                case 5:
                    for (DownLoadTrackListener downLoadTrackListener : listeners) {
                        downLoadTrackListener.queryAlbums((List) msg.obj);
                    }
                    break;
                case 6:
                    for (DownLoadTrackListener downLoadTrackListener : listeners) {
                        downLoadTrackListener.delAlbum((DownloadAlbum) msg.obj);
                    }
                    break;
            }
        }
    };

    /**
     * When no looper is supplied, a dedicated HandlerThread is started and its looper is used, so
     * every posted task still runs off the caller's thread.
     */
    public DownloadDbManager(Context context, Looper dworkLooper) {
        DatabaseHelper helper = DatabaseHelper.obtain(context, null, null);
        trackDao = helper.getDaoSession().getDownloadTrackMDao();
        albumDao = helper.getDaoSession().getDownloadAlbumMDao();
        if (dworkLooper == null) {
            HandlerThread hThread = new HandlerThread("hThread_dtm");
            hThread.start();
            dworkLooper = hThread.getLooper();
            Log.w(TAG, "DbTracksManager dbLooper is null...");
        }
        workerHandler = new WorkerHandler(dworkLooper);
    }

    /**
     * Broadcast path: a result is only wrapped in a pooled Message here, and the listeners are
     * called later on the main thread, never on the worker.
     */
    private void postToListeners(int callbackCode, Object obj) {
        Message message = Message.obtain();
        message.obj = obj;
        message.what = callbackCode;
        callbackHandler.sendMessage(message);
    }

    /**
     * Tasks that are not DownloadTrack instances are ignored. insertOrReplace overwrites any row
     * with the same key, so saving a track twice updates it instead of failing.
     */
    private void insertTrack(DownloadTask downloadable) {
        if (downloadable instanceof DownloadTrack) {
            DownloadTrack track = (DownloadTrack) downloadable;
            trackDao.insertOrReplaceInTx(DownloadTrackM.from(track));
        }
    }

    /**
     * Only DownloadTrack tasks are converted; all rows are written in one transaction. A list with
     * no DownloadTrack in it still results in a call with an empty list.
     */
    private void insertTracks(List<DownloadTask> downloads) {
        List<DownloadTrackM> db_tracks = new ArrayList<>();
        for (DownloadTask task : downloads) {
            if (task instanceof DownloadTrack) {
                DownloadTrack track = (DownloadTrack) task;
                db_tracks.add(DownloadTrackM.from(track));
            }
        }
        trackDao.insertOrReplaceInTx(db_tracks);
    }

    /**
     * Null or empty paths, missing files and directories are skipped; the result of delete is not
     * checked.
     */
    private void deleteFile(String pathName) {
        if (TextUtils.isEmpty(pathName)) return;
        File file = new File(pathName);
        if (file.exists() && !file.isDirectory()) {
            file.delete();
        }
    }


    /**
     * 查询数据库，在工作线程中调用
     */
    private void loadTracksWithAlbums(final DownLoadTrackListener ldPlaylistListener) {
        // Builds an id-to-AlbumDetail lookup from every stored album so each track can be linked
        // to its album without a query per track.
        List<DownloadAlbumM> savedAlbums = albumDao.loadAll();
        LongSparseArray<AlbumDetail> sparseArray = new LongSparseArray<>();
        for (DownloadAlbumM db_album : savedAlbums) {
            DownloadAlbum album = db_album.convert();
            AlbumDetail mAlbum = (AlbumDetail) AlbumDetail.createBuilder()
                    .setName(album.getName())
                    .setCoverImageUrl(album.getCoverImageUrl())
                    .setUid(album.getUid())
                    .setType(album.getType())
                    .setBriefIntro(album.getBriefIntro())
                    .setId(album.getAlbumId()).build();
            sparseArray.put(mAlbum.id, mAlbum);
        }
        // downloadState 2: finished downloads
        List<DownloadTrackM> downloadTracks = trackDao.queryBuilder()
                .where(DownloadTrackMDao.Properties.DownloadState.eq(2))
                .orderDesc(DownloadTrackMDao.Properties.DownloadTime).build().list();
        final List<DownloadTrack> tracks = new ArrayList<DownloadTrack>();
        // A track whose album is not stored gets a null AlbumDetail; for example, with only album
        // 7 saved, a track with albumId 9 looks up 9 and receives null.
        for (DownloadTrackM mDownloadTrack : downloadTracks) {
            DownloadTrack downloadTrack = mDownloadTrack.convert();
            long albumId = downloadTrack.getAlbumId();
            downloadTrack.setAlbumDetail(sparseArray.get(albumId));
            tracks.add(downloadTrack);
        }
        // With no listener given, the list goes to all registered listeners as code 1; otherwise
        // only the given listener receives it.
        if (ldPlaylistListener == null) {
            postToListeners(1, tracks);
        } else {
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    ldPlaylistListener.queryTracks(tracks);
                }
            });
        }
    }


    /**
     * Called on the worker thread. unique() returns null when no row matches, and that null is
     * still delivered, so callers see "not found" as a null track.
     */
    private void findTrack(long id, final DownLoadTrackListener ldPlaylistListener) {
        DownloadTrackM db_track = trackDao.queryBuilder().where(DownloadTrackMDao.Properties.TrackId.eq(id)).build().unique();
        DownloadTrack downloadTrack = null;
        if (db_track != null) {
            downloadTrack = db_track.convert();
        }
        if (ldPlaylistListener != null) {
            final DownloadTrack finalDownloadTrack = downloadTrack;
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    ldPlaylistListener.queryTrack(finalDownloadTrack);
                }
            });
        } else {
            postToListeners(0, downloadTrack);
        }
    }

    /**
     * Returns only tracks in state 2 for one album, ordered by episode number ascending, unlike
     * queryAllTracks, which orders by download time descending.
     */
    public void queryTracksByAlbum(final long albumId, final DownLoadTrackListener ldListener) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                List<DownloadTrackM> downloadTracks = trackDao.queryBuilder()
                        .where(DownloadTrackMDao.Properties.DownloadState.eq(2),
                                DownloadTrackMDao.Properties.AlbumId.eq(albumId))
                        .orderAsc(DownloadTrackMDao.Properties.EpisodeNo).build().list();

                final List<DownloadTrack> tracks = new ArrayList<DownloadTrack>();
                for (DownloadTrackM mDownloadTrack : downloadTracks) {
                    DownloadTrack downloadTrack = mDownloadTrack.convert();
                    tracks.add(downloadTrack);
                }

                if (ldListener == null) {
                    postToListeners(1, tracks);
                } else {
                    callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ldListener.queryTracks(tracks);
                        }
                    });
                }
            }
        });
    }


    /**
     * The query runs on the worker; the result comes back on the main thread as described in
     * loadTracksWithAlbums.
     */
    public void queryAllTracks(final DownLoadTrackListener ldPlaylistListener) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                loadTracksWithAlbums(ldPlaylistListener);
            }
        });
    }

    public void addListener(DownLoadTrackListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DownLoadTrackListener listener) {
        listeners.remove(listener);
    }

    /**
     * Overrides nothing beyond calling super, because work reaches this handler only as posted
     * runnables, never as messages.
     */
    private class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Queued on the worker, so a later query posted from the same thread sees this album.
     */
    public void saveAlbum(final DownloadAlbum album) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                albumDao.insertOrReplace(DownloadAlbumM.from(album));
            }
        });
    }

    /**
     * Only queues the write; the row exists only after the worker has run insertTrack.
     */
    public void saveTrack(final DownloadTask downloadable) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                insertTrack(downloadable);
            }
        });
    }

    public void saveTracks(final List<DownloadTask> downloads) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                insertTracks(downloads);
            }
        });
    }

    /**
     * Runs on the worker. The album row is removed first, then deleteTracks queues a separate task
     * for its tracks. As a result, code 6 reaches listeners before those track rows are deleted
     * and before code 3 is sent. If no album row matches, nothing is deleted and no listener is
     * told.
     */
    public void deleteAlbum(final DownloadAlbum album) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadAlbumM db_album = albumDao.queryBuilder().where(DownloadAlbumMDao.Properties.AlbumId.eq(album.getAlbumId())).build().unique();
                if (db_album != null) {
                    albumDao.deleteInTx(db_album);
                    List<DownloadTask> temp_list = new ArrayList<>();
                    temp_list.addAll(album.getList());
                    deleteTracks(temp_list);
                    postToListeners(6, album);
                }
            }
        });
    }

    /**
     * The stored row is read first so its saved file path is known; the file is deleted before the
     * row, and listeners get code 2 with the converted track. An unknown id does nothing.
     */
    public void deleteTrackById(final long trackId) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadTrackM db_track = trackDao.queryBuilder().where(DownloadTrackMDao.Properties.TrackId.eq(trackId)).build().unique();
                DownloadTrack downloadTrack = null;
                if (db_track != null) {
                    downloadTrack = db_track.convert();
                }
                if (downloadTrack != null) {
                    deleteFile(downloadTrack.getSavedFileToSdcardPath());
                    trackDao.deleteInTx(db_track);
                    postToListeners(2, downloadTrack);
                }
            }
        });
    }

    /**
     * Non-track tasks are ignored; for tracks, both the file and the row are removed through
     * deleteTrackById.
     */
    public void deleteTrackItem(DownloadTask downloadable) {
        if (downloadable instanceof DownloadTrack) {
            DownloadTrack track = (DownloadTrack) downloadable;
            deleteTrackById(track.getTrackId());
        }
    }

    /**
     * Rows are rebuilt from the in-memory tracks and deleted by key in one transaction. No saved
     * files are touched here. Code 3 is broadcast with the original list, including any non-track
     * tasks.
     */
    public void deleteTracks(final List<DownloadTask> downloads) {

        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                List<DownloadTrackM> db_tracks = new ArrayList<>();
                for (DownloadTask task : downloads) {
                    if (task instanceof DownloadTrack) {
                        DownloadTrackM db_track = DownloadTrackM.from((DownloadTrack) task);
                        db_tracks.add(db_track);
                    }
                }
                trackDao.deleteInTx(db_tracks);
                postToListeners(3, downloads);
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread rather than the worker, and includes tracks in
     * every download state, newest download first.
     */
    public List<DownloadTask> getAllTracks() {
        List<DownloadTrackM> tracks = trackDao.queryBuilder().orderDesc(DownloadTrackMDao.Properties.DownloadTime).list();
        List<DownloadTask> downloads = new ArrayList<>();
        for (DownloadTrackM db_track : tracks) {
            DownloadTrack track = db_track.convert();
            downloads.add(track);
        }
        return downloads;
    }

    public void queryAlbum(final long albumId, final DownLoadTrackListener ldListener) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // unique() yields one album or null, so the "not found" branch below is reached
                // when no row has this album id.
                DownloadAlbumM db_album = albumDao.queryBuilder().where(DownloadAlbumMDao.Properties.AlbumId.eq(albumId)).build().unique();
                if (db_album != null) {
                    // resetList is called before getList so convert builds the album from the list
                    // read in this call.
                    db_album.resetList();
                    db_album.getList();
                    final DownloadAlbum downloadAlbum = db_album.convert();
                    // Each track gets the same AlbumDetail built from this album, so listeners can
                    // read album info from any track.
                    AlbumDetail album = downloadAlbum.convert2Album();
                    for (DownloadTrack downloadTrack : downloadAlbum.getList()) {
                        downloadTrack.setAlbumDetail(album);
                    }
                    if (ldListener != null) {
                        callbackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ldListener.queryAlbum(downloadAlbum);
                            }
                        });
                    } else {
                        postToListeners(4, downloadAlbum);
                    }
                } else {
                    // When the album is missing, only a per-call listener hears about it (with
                    // null); in broadcast mode nothing is sent.
                    if (ldListener != null) {
                        callbackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ldListener.queryAlbum(null);
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * Has no per-call listener, so results always go out as code 5 to registered listeners, newest
     * album first.
     */
    public void queryAlbums() {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                List<DownloadAlbumM> albums = albumDao.queryBuilder().orderDesc(DownloadAlbumMDao.Properties.DownloadTime).build().list();
                List<DownloadAlbum> downloadAlbums = new ArrayList<>();
                for (DownloadAlbumM db_album : albums) {
                    db_album.resetList();
                    db_album.getList();
                    DownloadAlbum downloadAlbum = db_album.convert();
                    downloadAlbums.add(downloadAlbum);
                }
                postToListeners(5, downloadAlbums);
            }
        });
    }

    /**
     * Only moves findTrack onto the worker; the delivery rules are findTrack's.
     */
    public void queryTrack(final long trackId, final DownLoadTrackListener ldListener) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                findTrack(trackId, ldListener);
            }
        });
    }

}
