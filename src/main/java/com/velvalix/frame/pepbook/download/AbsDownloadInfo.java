/*
 * Base state of one download: an id plus url, target directory, file name, mode, total size and a
 * state value. Subclasses must set totalSize in calcTotal, because nothing in this class computes
 * it.
 */
package com.velvalix.frame.pepbook.download;

/**
 * Common download description: id, source url, target directory, file name and download mode.
 */
public abstract class AbsDownloadInfo {

    /**
     * 直接下载
     */
    public static final int D_DIRECT = 0;

    protected String downloadId;
    protected String url;
    protected String dirPath;
    protected String name;
    /**
     * D_DIRECT unless the five-argument constructor passes another mode; the four-argument
     * constructor passes D_DIRECT explicitly.
     */
    protected int mode = D_DIRECT;
    /**
     * Starts at 0, and getTotalSize returns 0 until a subclass's calcTotal assigns it.
     */
    protected long totalSize;
    /**
     * volatile, so a state written on one thread is seen by other threads that read the field.
     */
    protected volatile int downloadState;

    /**
     * The id-only constructor leaves url, dirPath and name null.
     */
    public AbsDownloadInfo(String downloadId) {
        this.downloadId = downloadId;
    }

    public AbsDownloadInfo(String downloadId, String url, String dirPath, String name, int mode) {
        this.downloadId = downloadId;
        this.url = url;
        this.dirPath = dirPath;
        this.name = name;
        this.mode = mode;
    }

    public AbsDownloadInfo(String downloadId, String url, String dirPath, String name) {
        this(downloadId, url, dirPath, name, D_DIRECT);
    }

    /**
     * 计算总大小
     */
    public abstract void calcTotal();

    public String getDownloadId() {
        return downloadId;
    }

    public String getUrl() {
        return url;
    }

    public String getDirPath() {
        return dirPath;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }
}
