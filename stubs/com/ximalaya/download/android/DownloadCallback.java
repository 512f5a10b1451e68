/* Stand-in for the in-house download library's event callback, as the app's listeners implement it. */
package com.ximalaya.download.android;

import java.util.List;

/**
 * Download events. DownloadManager delivers them on the main thread.
 */
public interface DownloadCallback {

    void onAdd(DownloadTask task);

    void onWait(DownloadTask task);

    void onStart(DownloadTask task);

    void onPause(DownloadTask task);

    void onComplete(DownloadTask task);

    void onDownloadProgress(DownloadTask task);

    void onError(DownloadTask task, int errorCode, String errorMsg);

    void onDelete(DownloadTask task);

    void onAdd(List<DownloadTask> tasks);

    void onWait(List<DownloadTask> tasks);

    void onPause(List<DownloadTask> tasks);

    void onDownloadProgress(List<DownloadTask> tasks);

    void onDelete(List<DownloadTask> tasks);
}
