/*
 * Adapts the download callback interface to two hooks: each single-task event goes to
 * notifyTaskChanged and each batch event goes to notifyTasksChanged. Subclasses override just
 * those hooks, which do nothing here. onPrepare and onPrepareError produce no notification, and
 * onError drops the reason and message.
 */
package com.ximalaya.ting.kid.service.download;

import com.ximalaya.download.android.DownloadTask;
import com.ximalaya.ting.kid.domain.service.listener.IKidDownloadTaskCallback;

import java.util.List;

public abstract class DownloadTaskListener implements IKidDownloadTaskCallback {
    @Override
    public void onAdd(DownloadTask task) {
        notifyTaskChanged(task);
    }

    @Override
    public void onAdd(List<DownloadTask> taskList) {
        notifyTasksChanged(taskList);
    }

    @Override
    public void onDownloadProgress(DownloadTask task) {
        notifyTaskChanged(task);
    }

    @Override
    public void onDownloadProgress(List<DownloadTask> taskList) {
        notifyTasksChanged(taskList);
    }

    @Override
    public void onError(DownloadTask task, int reason, String errMsg) {
        notifyTaskChanged(task);
    }

    @Override
    public void onWait(DownloadTask task) {
        notifyTaskChanged(task);
    }

    @Override
    public void onWait(List<DownloadTask> tasks) {
        notifyTasksChanged(tasks);
    }

    @Override
    public void onStart(DownloadTask task) {
        notifyTaskChanged(task);
    }

    @Override
    public void onPause(DownloadTask task) {
        notifyTaskChanged(task);
    }

    @Override
    public void onPause(List<DownloadTask> tasks) {
        notifyTasksChanged(tasks);
    }

    @Override
    public void onPrepare(DownloadTask task) {
    }

    @Override
    public void onComplete(DownloadTask task) {
        notifyTaskChanged(task);
    }

    @Override
    public void onDelete(DownloadTask task) {
        notifyTaskChanged(task);
    }

    @Override
    public void onDelete(List<DownloadTask> taskList) {
        notifyTasksChanged(taskList);
    }

    @Override
    public void onPrepareError(long trackId) {
    }

    /**
     * Override to react to a change in one task after add, progress, error, wait, start, pause,
     * complete or delete.
     */
    public void notifyTaskChanged(DownloadTask pTask) {
    }

    /**
     * The batch counterpart, called only for add, progress, wait, pause and delete.
     */
    public void notifyTasksChanged(List<DownloadTask> pTasks) {
    }


}
