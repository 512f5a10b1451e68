/*
 * Download-progress callback contract built on the library's DownloadCallback: it restates the
 * inherited per-task and per-list events with @Override and adds a preparation step and a
 * preparation-failure hook.
 */
package com.ximalaya.ting.kid.domain.service.listener;

import com.ximalaya.download.android.DownloadCallback;
import com.ximalaya.download.android.DownloadTask;

import java.util.List;

public interface IKidDownloadTaskCallback extends DownloadCallback {

    @Override
    void onAdd(DownloadTask task);

    @Override
    void onWait(DownloadTask task);

    void onPrepare(DownloadTask task);

    @Override
    void onStart(DownloadTask task);

    @Override
    void onPause(DownloadTask task);

    @Override
    void onComplete(DownloadTask task);

    @Override
    void onDownloadProgress(DownloadTask task);

    @Override
    void onError(DownloadTask task, int reason, String errorMsg);

    @Override
    void onDelete(DownloadTask task);

    @Override
    void onAdd(List<DownloadTask> taskList);

    @Override
    void onWait(List<DownloadTask> taskList);

    @Override
    void onPause(List<DownloadTask> taskList);

    @Override
    void onDownloadProgress(List<DownloadTask> taskList);

    @Override
    void onDelete(List<DownloadTask> taskList);

    /**
     * Reports a preparation failure by track id alone, not by DownloadTask, unlike onError, which
     * also carries a reason code and message.
     */
    void onPrepareError(long trackId);
}
