/*
 * Holds one downloaded track row: its track and album ids, download state, priority and byte
 * counts, saved file path and display details. It converts between that row and the domain
 * DownloadTrack. from copies every domain field and stamps the current time as the download time.
 * convert copies the fields back through the getters into a new DownloadTrack, leaving the
 * download time out.
 */
package com.ximalaya.ting.kid.data.database.model;

import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;

public class DownloadTrackM implements Convertible<DownloadTrack> {

    /**
     * Public as well as wrapped by getTrackId and setTrackId.
     */
    public long trackId;
    private long albumId;
    private int downloadState;
    private int downloadPriority;
    private long contentLength;
    /**
     * Copied unchanged in from and convert; nothing here checks it against contentLength.
     */
    private long downloadedSize;
    private String downloadUrl;
    private String savedFileToSdcardPath;
    private long duration;
    private String title;
    private int episodeNo;
    private int type;
    private String name;
    private boolean isTryOut;
    /**
     * Set to the current time by from rather than copied from the domain track; convert does not
     * pass it on.
     */
    private long downloadTime;

    /**
     * Sets every column in one call, in declaration order, as an alternative to the no-argument
     * constructor followed by setters.
     */
    public DownloadTrackM(long trackId, long albumId, int downloadState,
            int downloadPriority, long contentLength, long downloadedSize,
            String downloadUrl, String savedFileToSdcardPath, long duration,
            String title, int episodeNo, int type, String name, boolean isTryOut,
            long downloadTime) {
        this.trackId = trackId;
        this.albumId = albumId;
        this.downloadState = downloadState;
        this.downloadPriority = downloadPriority;
        this.contentLength = contentLength;
        this.downloadedSize = downloadedSize;
        this.downloadUrl = downloadUrl;
        this.savedFileToSdcardPath = savedFileToSdcardPath;
        this.duration = duration;
        this.title = title;
        this.episodeNo = episodeNo;
        this.type = type;
        this.name = name;
        this.isTryOut = isTryOut;
        this.downloadTime = downloadTime;
    }

    public DownloadTrackM() {
    }

    /**
     * Builds a fresh entity from a domain track; because downloadTime is restamped, calling from
     * again on the same track gives a new time but otherwise the same fields.
     */
    public static DownloadTrackM from(DownloadTrack track) {
        DownloadTrackM m = new DownloadTrackM();
        m.setContentLength(track.getContentLength());
        m.setDownloadedSize(track.getDownloadedSize());
        m.setDownloadPriority(track.getDownloadPriority());
        m.setDownloadUrl(track.getDownloadUrl());
        m.setDownloadState(track.getDownloadState());
        m.setSavedFileToSdcardPath(track.getSavedFileToSdcardPath());
        m.setTrackId(track.getTrackId());
        m.setAlbumId(track.getAlbumId());
        m.setDuration(track.getDuration());
        m.setTitle(track.getTitle());
        m.setEpisodeNo(track.getEpisodeNo());
        m.setType(track.getType());
        m.setName(track.getName());
        // The domain getter is isTryOut, while the entity pair is getIsTryOut and setIsTryOut;
        // both read and write the same flag.
        m.setIsTryOut(track.isTryOut());
        m.setDownloadTime(System.currentTimeMillis());
        return m;
    }

    public long getTrackId() {
        return this.trackId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public long getAlbumId() {
        return this.albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public int getDownloadState() {
        return this.downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getDownloadPriority() {
        return this.downloadPriority;
    }

    public void setDownloadPriority(int downloadPriority) {
        this.downloadPriority = downloadPriority;
    }

    public long getContentLength() {
        return this.contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public long getDownloadedSize() {
        return this.downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getSavedFileToSdcardPath() {
        return this.savedFileToSdcardPath;
    }

    public void setSavedFileToSdcardPath(String savedFileToSdcardPath) {
        this.savedFileToSdcardPath = savedFileToSdcardPath;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getEpisodeNo() {
        return this.episodeNo;
    }

    public void setEpisodeNo(int episodeNo) {
        this.episodeNo = episodeNo;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDownloadTime() {
        return this.downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    /**
     * Named getIsTryOut, not isTryOut, to match the setIsTryOut setter used by from.
     */
    public boolean getIsTryOut() {
        return this.isTryOut;
    }

    public void setIsTryOut(boolean isTryOut) {
        this.isTryOut = isTryOut;
    }

    /**
     * Reads through the getters rather than the fields, so a subclass that overrides a getter
     * changes the converted value.
     */
    @Override
    public DownloadTrack convert() {
        DownloadTrack track = new DownloadTrack();
        track.setContentLength(getContentLength());
        track.setDownloadedSize(getDownloadedSize());
        track.setDownloadPriority(getDownloadPriority());
        track.setDownloadUrl(getDownloadUrl());
        track.setDownloadState(getDownloadState());
        track.setSavedFileToSdcardPath(getSavedFileToSdcardPath());
        track.setTrackId(getTrackId());
        track.setAlbumId(getAlbumId());
        track.setDuration(getDuration());
        track.setTitle(getTitle());
        track.setEpisodeNo(getEpisodeNo());
        track.setType(getType());
        track.setName(getName());
        track.setTryOut(getIsTryOut());
        return track;
    }
}
