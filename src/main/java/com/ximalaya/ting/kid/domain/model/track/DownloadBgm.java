/*
 * Describes one background-music file as a download task, keyed by trackId. The first constructor
 * is for a file already on disk and marks it finished (state 2), and the second takes the state
 * from the caller. The no-arg constructor leaves every field at its Java default, with
 * downloadState 0. Equality and hashing look only at trackId.
 */
package com.ximalaya.ting.kid.domain.model.track;

import com.ximalaya.download.android.DownloadTask;

import java.util.Arrays;

public class DownloadBgm implements DownloadTask{
    public static final int NOT_DOWNLOAD = -1;
    private String title;
    private String downloadUrl;
    private String savedFileToSdcardPath;
    private long duration;
    private long trackId;
    /**
     * Set only through the DownloadTask setters; no constructor assigns this field, contentLength,
     * downloadedSize or downloadPriority, so all start at 0.
     */
    private long contentLength;
    private long downloadedSize;
    private int downloadPriority;
    private int downloadState;


    public DownloadBgm(String title, String savedFileToSdcardPath, long duration, long trackId) {
        this.title = title;
        this.savedFileToSdcardPath = savedFileToSdcardPath;
        this.duration = duration;
        // already on disk: mark as finished
        this.downloadState = 2;
        this.trackId = trackId;
    }

    /**
     * Takes the URL, path and state as given; title and duration stay at their defaults.
     */
    public DownloadBgm(long trackId, String downloadUrl, String savedFileToSdcardPath, int downloadState) {
        this.trackId = trackId;
        this.downloadUrl = downloadUrl;
        this.savedFileToSdcardPath = savedFileToSdcardPath;
        this.downloadState = downloadState;
    }

    public DownloadBgm() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a DownloadBgm,
        // even with the same trackId.
        if (o == null || getClass() != o.getClass()) return false;

        DownloadBgm bgm = (DownloadBgm) o;

        if (trackId != bgm.trackId) return false;

        return true;
    }



    @Override
    public long getContentLength() {
        return contentLength;
    }

    @Override
    public int getDownloadPriority() {
        return downloadPriority;
    }

    @Override
    public int getDownloadState() {
        return downloadState;
    }

    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public String getSavedFileToSdcardPath() {
        return savedFileToSdcardPath;
    }

    public String getTitle() {
        return title;
    }

    public long getTrackId() {
        return trackId;
    }

    @Override
    public int hashCode() {
        // Hashes the decimal text of trackId, so equal ids, which equals treats as equal objects,
        // always give equal hashes; id 42 hashes the one-element array {"42"}.
        return Arrays.hashCode(new String[]{String.valueOf(trackId)});
    }

    @Override
    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    @Override
    public void setDownloadPriority(int downloadPriority) {
        this.downloadPriority = downloadPriority;
    }

    @Override
    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @Override
    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void setSavedFileToSdcardPath(String savedFileToSdcardPath) {
        this.savedFileToSdcardPath = savedFileToSdcardPath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }
}
