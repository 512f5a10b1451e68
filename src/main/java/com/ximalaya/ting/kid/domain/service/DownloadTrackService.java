/*
 * Declares the download contract for album tracks and Bgm items: queries, start, pause, resume and
 * deletion, plus listener registration. It does not extend TingService, so it has no CancelToken.
 * Results come back either directly or through a DownLoadTrackListener, and status changes reach
 * the registered IKidDownloadTaskCallback and DownLoadTrackListener objects.
 * ServiceLocator.clearCallbacks forwards to clearCallback here.
 */
package com.ximalaya.ting.kid.domain.service;

import com.ximalaya.download.android.DownloadTask;
import com.ximalaya.ting.kid.domain.model.track.DownloadAlbum;
import com.ximalaya.ting.kid.domain.model.track.DownloadBgm;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.service.listener.DownLoadTrackListener;
import com.ximalaya.ting.kid.domain.service.listener.IKidDownloadTaskCallback;

import java.util.List;

public interface DownloadTrackService {

    /**
     * 查询专辑
     */
    void queryAlbum(long albumId);

    /**
     * 查询数据库专辑
     */
    void queryAlbum(long albumId, DownLoadTrackListener listener);

    /**
     * 删除专辑
     */
    void delAlbum(DownloadAlbum downloadAlbum);

    /**
     * 查询数据库中所有专辑
     */
    void queryAlbums();

    /**
     * 查询全部完成的音频
     */
    void queryCompleteTracks(DownLoadTrackListener listener);

    /**
     * 查询完成的音频--从数据库查询
     */
    void queryCompleteTracksFromDb(long albumId, DownLoadTrackListener listener);

    /**
     * 查询该专辑下的任务列表--下载队列
     */
    List<DownloadTrack> queryTracks(long albumId, int downloadStat);

    /**
     * 查询所有任务列表--下载队列
     */
    List<DownloadTrack> queryTracks(int downloadStat);

    /**
     * 开始下载该音频
     */
    void startDownloadTrack(long albumId, long trackId);

    /**
     * 暂停下载音频
     */
    void pauseDownloadTrack(long trackId);

    /**
     * Takes no ids, unlike pauseDownloadTrack(long).
     */
    void pauseDownloadTracks();

    /**
     * 恢复下载音频
     */
    void resumeDownloadTrack(DownloadTrack downloadTrack);

    /**
     * 删除音频
     */
    void delDownloadTrack(DownloadTrack downloadTrack);

    /**
     * 查询单个下载任务
     */
    DownloadTrack queryDownloadTrack(long trackId);

    /**
     * 删除下载的音频
     */
    void delDownloadTracks(List<DownloadTask> tasks);

    /**
     * 注册下载中心状态监听器
     */
    void registerDownloadCallback(IKidDownloadTaskCallback callback);

    /**
     * 反注册下载中心状态监听器
     */
    void unregisterDownloadCallback(IKidDownloadTaskCallback callback);

    /**
     * 注册数据库监听
     */
    void registerTrackDbListener(DownLoadTrackListener listener);

    /**
     * 反注册数据库监听
     */
    void unregisterTrackDbListener(DownLoadTrackListener listener);

    /**
     * 清除下载服务中的回调
     */
    void clearCallback();

    /**
     * 下载背景音
     */
    void downloadBgm(DownloadBgm downloadTrack);

    /**
     * Single-track lookup whose result is delivered to the listener instead of being returned.
     */
    void queryTrackFromDb(long trackId, DownLoadTrackListener listener);

    /**
     * 查询所有下载的背景音
     */
    List<DownloadBgm> queryDownloadBgmSync();

    /**
     * 删除已下载的背景音
     */
    void delDownloadBgms(List<DownloadBgm> albums);
}
