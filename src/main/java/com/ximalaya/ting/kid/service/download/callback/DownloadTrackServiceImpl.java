/*
 * Wraps the shared DownloadManager singleton to download album tracks and background music, store
 * album records, and pass download events to registered callbacks. The constructor sets up the
 * manager with one concurrent download and gives it a repository over this service's track and bgm
 * stores, so it must run before other methods use the manager. Starting a track first looks for an
 * existing task to resume. Otherwise it gets the album detail from a 50-entry LRU cache or loads
 * it, asks the content service for download info, saves the album, and queues a DownloadTrack. A
 * failure at any preparation step reaches every registered callback's onPrepareError.
 */
package com.ximalaya.ting.kid.service.download.callback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.ximalaya.download.android.DownloadConfig;
import com.ximalaya.download.android.DownloadManager;
import com.ximalaya.download.android.DownloadTask;
import com.ximalaya.download.android.DownloadTaskEnvironment;
import com.ximalaya.ting.kid.data.download.DownloadBgmRepository;
import com.ximalaya.ting.kid.data.download.DownloadDbManager;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.domain.model.track.DownloadAlbum;
import com.ximalaya.ting.kid.domain.model.track.DownloadBgm;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.model.track.PlayInfo;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.domain.service.ContentService;
import com.ximalaya.ting.kid.domain.service.DownloadTrackService;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.domain.service.listener.DownLoadTrackListener;
import com.ximalaya.ting.kid.domain.service.listener.IKidDownloadTaskCallback;
import com.ximalaya.ting.kid.service.download.repository.DownloadDataRepository;
import com.ximalaya.ting.kid.util.taskdispatcher.task.BackgroundTaskPool;
import com.ximalaya.ting.kid.album.viewmodel.AlbumDetailHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadTrackServiceImpl implements DownloadTrackService {

    private ContentService contentService;

    /**
     * Callbacks registered here are also added to DownloadManager, so they receive both prepare
     * errors raised by this class and the manager's own task events.
     */
    private List<IKidDownloadTaskCallback> callbacks;
    /**
     * Album details keyed by album id, at most 50 entries; filled only by loadAlbumThenDownload
     * and read by startDownloadTrack to skip the album request.
     */
    private LruCache<Long, AlbumDetail> detailCache;

    private DownloadDbManager trackStore;
    private DownloadBgmRepository bgmStore;

    public DownloadTrackServiceImpl(Context context, ContentService contentService, Looper looper) {
        this.contentService = contentService;
        callbacks = new ArrayList<>();
        detailCache = new LruCache<>(50);
        trackStore = new DownloadDbManager(context, looper);
        bgmStore = new DownloadBgmRepository(context, BackgroundTaskPool.getInstance().getExecutor());

        DownloadConfig config = new DownloadConfig();
        // Only one task downloads at a time.
        config.concurrency = 1;
        DownloadManager.getInstance().init(config);
        // The repository wraps the same trackStore and bgmStore instances this service uses for
        // its own queries and deletes.
        DownloadManager.getInstance().setRepository(new DownloadDataRepository(trackStore, bgmStore));
    }

    /**
     * Builds a minimal Track with only album id, track id and album type for getDownloadInfo; the
     * answer arrives asynchronously through the adapter below.
     */
    private void startTrackDownload(AlbumDetail album, long trackId) {
        Track t = Track.createBuilder()
                .setAlbumId(album.id)
                .setId(trackId)
                .setType(album.type)
                .build();
        contentService.getDownloadInfo(t, new TingService.CallbackAdapter<PlayInfo>() {
            @Override
            protected void handleSuccess(PlayInfo response) {
                // A null response or a non-zero status reports a prepare error and returns.
                if (response == null || response.status != 0) {
                    notifyPrepareError(trackId);
                    return;
                }

                // The task takes URL, size, duration, title and sample flag from the play info,
                // and album id and type from the album.
                DownloadTrack track = new DownloadTrack();
                track.setTrackId(trackId);
                track.setAlbumId(album.id);
                track.setDownloadUrl(response.dataSource);
                track.setDuration(response.duration);
                track.setTitle(response.title);
                track.setContentLength(response.downloadSize);
                track.setType(album.type);
                track.setTryOut(response.isSample);

                DownloadAlbum ab = new DownloadAlbum.Builder(album).build();
                // The album record is saved before the download is queued, even when the URL below
                // turns out empty.
                trackStore.saveAlbum(ab);

                // An empty data source cannot be downloaded, so it is reported like a failed
                // request.
                if (!TextUtils.isEmpty(track.getDownloadUrl()))
                    DownloadManager.getInstance().download(track, true);
                else
                    notifyPrepareError(trackId);
            }

            @Override
            protected void handleError(Throwable e) {
                notifyPrepareError(trackId);
            }
        });
    }

    @SuppressLint("WrongConstant")
    @Override
    public void startDownloadTrack(long albumId, long trackId) {
        DownloadTrack track = queryDownloadTrack(trackId);
        // A state of -1 means no task to resume and a new one is prepared; any other state resumes
        // the task the manager already holds.
        if (track.getDownloadState() != -1) {
            DownloadManager.getInstance().resume(track);
            return;
        }
        // A cache hit skips the album-detail request; a miss loads and caches the detail first.
        AlbumDetail album = detailCache.get(albumId);
        if (album == null) {
            loadAlbumThenDownload(albumId, trackId);
        } else {
            startTrackDownload(album, trackId);
        }
    }

    private List<DownloadTrack> getUnfinishedTracks() {
        // Keeps only DownloadTrack tasks, dropping bgm tasks the manager also holds.
        List<DownloadTask> tasks = DownloadManager.getInstance().getUnfinishedTasks();
        List<DownloadTrack> dtrackList = new ArrayList<>();
        for (DownloadTask t : tasks)
            if (t instanceof DownloadTrack)
                dtrackList.add((DownloadTrack) t);
        return dtrackList;
    }

    private List<DownloadTrack> getFinishedTracks() {
        List<DownloadTask> tasks = DownloadManager.getInstance().getFinishedTasks();
        List<DownloadTrack> dtrackList = new ArrayList<>();
        for (DownloadTask t : tasks)
            if (t instanceof DownloadTrack)
                dtrackList.add((DownloadTrack) t);
        return dtrackList;
    }

    private void loadAlbumThenDownload(final long albumId, final long trackId) {
        // On success the detail is cached under its own id and the download starts; a null detail
        // sends onPrepareError to each callback, the same as notifyPrepareError. The lambda must
        // return a value, so it returns null.
        AlbumDetailHelper.INSTANCE.queryAlbumDetail(albumId,(detail) -> {
            if(detail!=null){
                detailCache.put(detail.id, detail);
                startTrackDownload(detail, trackId);
            }else{
                for(IKidDownloadTaskCallback callback : callbacks)
                    callback.onPrepareError(trackId);
            }
            return null;
        });
    }

    private void notifyPrepareError(long trackId) {
        for (IKidDownloadTaskCallback callback : callbacks)
            callback.onPrepareError(trackId);
    }

    @Override
    public void registerDownloadCallback(IKidDownloadTaskCallback callback) {
        // Duplicate registrations are ignored, so a callback is added to the manager only once.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
            DownloadManager.getInstance().addCallback(callback);
        }
    }

    @Override
    public void unregisterDownloadCallback(IKidDownloadTaskCallback callback) {
        callbacks.remove(callback);
        DownloadManager.getInstance().removeCallback(callback);
    }

    @Override
    public void clearCallback() {
        // Removing through the iterator avoids a ConcurrentModificationException while each
        // callback is also detached from the manager.
        for (Iterator<IKidDownloadTaskCallback> i = callbacks.iterator(); i.hasNext(); ) {
            IKidDownloadTaskCallback callback = i.next();
            DownloadManager.getInstance().removeCallback(callback);
            i.remove();
        }

        // After detaching callbacks, all tasks are stopped and the manager drops its listeners,
        // including those added through addDownloadListener.
        DownloadManager.getInstance().stopAll();
        DownloadManager.getInstance().clearListeners();
    }

    @Override
    public void delAlbum(DownloadAlbum album) {
        // Only completed tracks are deleted, and the album record goes only when no incomplete
        // tracks remain, so an album with downloads in progress keeps its record.
        List<DownloadTrack> tracks = album.getCompleteList();
        if (tracks != null)
            for (DownloadTrack track : tracks)
                delDownloadTrack(track);

        if (album.getIncompleteList().size() == 0)
            trackStore.deleteAlbum(album);
    }

    @Override
    public void delDownloadBgms(List<DownloadBgm> downloadBgmS) {
        bgmStore.removeAll(downloadBgmS);
    }

    @Override
    public void delDownloadTrack(DownloadTrack downloadTrack) {
        if(downloadTrack != null)
            DownloadManager.getInstance().deleteTask(downloadTrack);
    }

    @Override
    public void delDownloadTracks(List<DownloadTask> tasks) {
        DownloadManager.getInstance().deleteTasks(tasks);
    }

    @Override
    public void downloadBgm(DownloadBgm bgm) {
        DownloadManager.getInstance().download(bgm, true);
    }

    /**
     * Listeners added here are not tracked by this class; clearCallback's clearListeners call
     * removes them.
     */
    public void addDownloadListener(DownloadTaskEnvironment listener) {
        DownloadManager.getInstance().addListener(listener);
    }

    @Override
    public void pauseDownloadTrack(long trackId) {
        DownloadTrack task = queryDownloadTrack(trackId);
        if (task != null)
            DownloadManager.getInstance().pause(task);
    }

    @Override
    public void pauseDownloadTracks() {
        DownloadManager.getInstance().pauseAll();
    }

    @Override
    public void queryAlbum(long albumId) {
        trackStore.queryAlbum(albumId, null);
    }

    @Override
    public void queryAlbum(long albumId, DownLoadTrackListener trackDbListener) {
        trackStore.queryAlbum(albumId, trackDbListener);
    }

    @Override
    public void queryAlbums() {
        trackStore.queryAlbums();
    }

    @Override
    public void queryCompleteTracks(DownLoadTrackListener callback) {
        trackStore.queryAllTracks(callback);
    }

    @Override
    public void queryCompleteTracksFromDb(long albumId, DownLoadTrackListener callback) {
        trackStore.queryTracksByAlbum(albumId, callback);
    }

    @Override
    public List<DownloadBgm> queryDownloadBgmSync() {
        return bgmStore.loadAll();
    }

    @Override
    public DownloadTrack queryDownloadTrack(long trackId) {
        // Unfinished tasks are searched before finished ones, so if an id is in both lists the
        // unfinished task is returned. An unknown id gives a new DownloadTrack with only the id
        // set, never null.
        List<DownloadTrack> unfinished = getUnfinishedTracks();
        List<DownloadTrack> finished = getFinishedTracks();

        for (DownloadTrack t : unfinished)
            if (t.getTrackId() == trackId)
                return t;
        for (DownloadTrack t : finished)
            if (t.getTrackId() == trackId)
                return t;

        DownloadTrack task = new DownloadTrack();
        task.setTrackId(trackId);
        return task;
    }

    @Override
    public void queryTrackFromDb(long trackId, DownLoadTrackListener listener) {
        trackStore.queryTrack(trackId, listener);
    }

    @Override
    public List<DownloadTrack> queryTracks(int state) {
        // 1: finished tasks, 16: unfinished tasks, 17: both
        if (state != 1
                && state != 16
                && state != 17) {
            throw new IllegalArgumentException();
        }

        // Finished tracks come first in the result, then unfinished ones.
        List<DownloadTask> tasks = new ArrayList<>();
        // The codes are bit flags: 17 is 1 | 0x10, so both branches run for it.
        if ((state & 1) == 1)
            tasks.addAll(getFinishedTracks());
        if ((state & 0x10) == 16)
            tasks.addAll(getUnfinishedTracks());

        List<DownloadTrack> result = new ArrayList<>();
        // Every element came from the two track lists, so the cast always succeeds.
        for (DownloadTask task : tasks)
            result.add((DownloadTrack) task);

        return result;
    }

    @Override
    public List<DownloadTrack> queryTracks(long albumId, int state) {
        if (state != 1
                && state != 16
                && state != 17) {
            throw new IllegalArgumentException();
        }

        List<DownloadTask> tasks = new ArrayList<>();
        if ((state & 1) == 1)
            tasks.addAll(getFinishedTracks());
        if ((state & 0x10) == 16)
            tasks.addAll(getUnfinishedTracks());

        List<DownloadTrack> result = new ArrayList<>();
        for (DownloadTask task : tasks)
            if (((DownloadTrack) task).getAlbumId() == albumId)
                result.add((DownloadTrack) task);

        return result;
    }

    @Override
    public void registerTrackDbListener(DownLoadTrackListener listener) {
        trackStore.addListener(listener);
    }

    @Override
    public void resumeDownloadTrack(DownloadTrack track) {
        DownloadManager.getInstance().resume(track);
    }

    @Override
    public void unregisterTrackDbListener(DownLoadTrackListener listener) {
        trackStore.removeListener(listener);
    }

}
