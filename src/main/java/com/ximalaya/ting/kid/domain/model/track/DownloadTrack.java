/*
 * Wraps a track as a serializable download task that records its download progress, saved path and
 * album link. A track is identified by trackId for equality and hashing, but sorted by episodeNo.
 * downloadState and downloadPriority are volatile, so a write on one thread is seen by reads on
 * others. The state starts at NOT_DOWNLOAD, and the value 2 means the download has finished.
 */
package com.ximalaya.ting.kid.domain.model.track;

import com.ximalaya.download.android.DownloadTask;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DownloadTrack implements DownloadTask, Serializable, Comparable<DownloadTrack> {

    public static final int NOT_DOWNLOAD = -1;

    private long trackId;
    private long albumId;
    /**
     * Defaults to 1; isOutOfShelf reports true only when this is 0.
     */
    private int status = 1;
    private int episodeNo;
    private int type;
    private String name;
    private long duration;
    private long contentLength;
    private String downloadUrl;
    private volatile int downloadState = NOT_DOWNLOAD;
    private volatile int downloadPriority;
    private long downloadedSize;
    private String title;
    private String savedFileToSdcardPath;
    private int no;
    private boolean isDel;
    private AlbumDetail albumDetail;
    private boolean isTryOut;

    /**
     * Copies the track's identity and metadata: totalLength becomes contentLength and isSample
     * becomes the try-out flag. Download state stays NOT_DOWNLOAD, and url and path stay null
     * until set.
     */
    public DownloadTrack(Track track) {
        this.trackId = track.id;
        this.albumId = track.albumId;
        this.episodeNo = track.episodeNo;
        this.type = track.type;
        this.name = track.name;
        this.contentLength = track.totalLength;
        this.duration = track.duration;
        this.isTryOut = track.isSample;
    }

    /**
     * Keeps only the DownloadTrack entries of the given tasks, in order, dropping other task
     * types; a null list throws NullPointerException in the loop.
     */
    public static List<DownloadTrack> convertIModels(List<DownloadTask> models) {
        List<DownloadTrack> list = new ArrayList<>();
        for (DownloadTask model : models) {
            if (model instanceof DownloadTrack) list.add((DownloadTrack) model);
        }
        return list;
    }

    public DownloadTrack() {

    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof DownloadTrack)) return false;
        DownloadTrack track = (DownloadTrack) obj;
        return this.trackId == track.getTrackId();
    }

    @Override
    public int hashCode() {
        // XORs the high and low 32 bits of trackId, matching equals, which also compares only
        // trackId.
        return (int) (trackId ^ (trackId >>> 32));
    }

    public AlbumDetail getAlbumDetail() {
        return albumDetail;
    }

    public long getAlbumId() {
        return albumId;
    }

    @Override
    public long getContentLength() {
        return contentLength;
    }

    @Override
    public int getDownloadPriority() {
        return downloadPriority;
    }

    /**
     * Divides downloaded by content size in double, scales to percent and truncates, so 512 of
     * 2048 bytes gives 25 and 1023 of 2048 gives 49. With contentLength 0 the division yields NaN,
     * which casts to 0, or Infinity, which casts to Integer.MAX_VALUE.
     */
    public int getDownloadProgress() {
        return (int) (getDownloadedSize() * 1.0 / getContentLength() * 100);
    }

    @Override
    public int getDownloadState() {
        return downloadState;
    }

    @Override
    public String getDownloadUrl () {
        return downloadUrl;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Orders tracks ascending by episodeNo, so episode 3 against 7 gives -4. Two different tracks
     * with the same episodeNo compare as 0, even though equals tells them apart.
     */
    @Override
    public int compareTo(DownloadTrack track) {
        return this.episodeNo - track.episodeNo;
    }

    public int getEpisodeNo() {
        return episodeNo;
    }

    public String getName() {
        return name;
    }

    public int getNo() {
        return no;
    }

    @Override
    public String getSavedFileToSdcardPath() {
        return savedFileToSdcardPath;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public long getTrackId() {
        return trackId;
    }

    public int getType() {
        return type;
    }

    public boolean hasDownloaded() {
        // state 2: download finished
        return this.downloadState == 2;
    }

    public boolean isDel() {
        return isDel;
    }

    public boolean isOutOfShelf() {
        return this.status == 0;
    }

    public boolean isTryOut() {
        return isTryOut;
    }

    public boolean isVip() {
        // Type 1 is the only value treated as VIP.
        return this.type == 1;
    }

    /**
     * Fluent setters like this one return the same object so calls can be chained; the
     * DownloadTask setters return void instead.
     */
    public DownloadTrack setAlbumDetail(AlbumDetail albumDetail) {
        this.albumDetail = albumDetail;
        return this;
    }

    public DownloadTrack setAlbumId(long albumId) {
        this.albumId = albumId;
        return this;
    }

    @Override
    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }
    public void setDel(boolean del) {
        isDel = del;
    }
    @Override
    public void setDownloadPriority(int downloadPriority) {
        this.downloadPriority = downloadPriority;
    }
    @Override
    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }
    public void setDownloadUrl (String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
    @Override
    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }
    public DownloadTrack setDuration(long duration) {
        this.duration = duration;
        return this;
    }
    public void setEpisodeNo(int episodeNo) {
        this.episodeNo = episodeNo;
    }
    public DownloadTrack setName(String name) {
        this.name = name;
        return this;
    }
    public void setNo(int no) {
        this.no = no;
    }
    @Override
    public void setSavedFileToSdcardPath(String savedFileToSdcardPath) {
        this.savedFileToSdcardPath = savedFileToSdcardPath;
    }
    public DownloadTrack setStatus(int status) {
        this.status = status;
        return this;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public DownloadTrack setTrackId(long trackId) {
        this.trackId = trackId;
        return this;
    }
    public DownloadTrack setTryOut(boolean tryOut) {
        isTryOut = tryOut;
        return this;
    }
    public DownloadTrack setType(int type) {
        this.type = type;
        return this;
    }
}
