/* Stand-in for the in-house download library's task contract: what a downloadable item exposes to DownloadManager. */
package com.ximalaya.download.android;

/**
 * One downloadable item. States used by the app: -1 never queued, 0 downloading, 1 waiting,
 * 2 finished, 3 paused (also after an error).
 */
public interface DownloadTask {

    String getDownloadUrl();

    long getContentLength();

    void setContentLength(long contentLength);

    long getDownloadedSize();

    void setDownloadedSize(long downloadedSize);

    int getDownloadState();

    void setDownloadState(int downloadState);

    int getDownloadPriority();

    void setDownloadPriority(int downloadPriority);

    String getSavedFileToSdcardPath();

    void setSavedFileToSdcardPath(String path);
}
