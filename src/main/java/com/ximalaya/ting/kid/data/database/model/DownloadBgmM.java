/*
 * Stores one DownloadBgm record, keyed by track id, with its download URL, saved file path and
 * download state. It converts field for field in both directions: from reads a domain object into
 * a new entity, and convert builds a new domain object back.
 */
package com.ximalaya.ting.kid.data.database.model;

import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.track.DownloadBgm;

public class DownloadBgmM implements Convertible<DownloadBgm> {

    /**
     * Public as well as wrapped by getTrackId and setTrackId, so callers may also write it
     * directly.
     */
    public long trackId;
    private String downloadUrl;
    private String savedFileToSdcardPath;
    private int downloadState;

    /**
     * Full constructor that sets every field, in the order the fields are declared.
     */
    public DownloadBgmM(long trackId, String downloadUrl, String savedFileToSdcardPath, int downloadState) {
        this.trackId = trackId;
        this.downloadUrl = downloadUrl;
        this.savedFileToSdcardPath = savedFileToSdcardPath;
        this.downloadState = downloadState;
    }

    public DownloadBgmM() {

    }

    /**
     * Copies all four fields, and convert copies the same four back, so a DownloadBgm round-trips
     * through this entity without losing a value.
     */
    public static DownloadBgmM from(DownloadBgm bgm) {
        DownloadBgmM m = new DownloadBgmM();
        m.setDownloadState(bgm.getDownloadState());
        m.setDownloadUrl(bgm.getDownloadUrl());
        m.setSavedFileToSdcardPath(bgm.getSavedFileToSdcardPath());
        m.setTrackId(bgm.getTrackId());
        return m;
    }

    public int getDownloadState() {
        return this.downloadState;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public String getSavedFileToSdcardPath() {
        return this.savedFileToSdcardPath;
    }

    public long getTrackId() {
        return this.trackId;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setSavedFileToSdcardPath(String savedFileToSdcardPath) {
        this.savedFileToSdcardPath = savedFileToSdcardPath;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    @Override
    public DownloadBgm convert() {
        DownloadBgm track = new DownloadBgm();
        track.setTrackId(trackId);
        track.setDownloadUrl(downloadUrl);
        track.setSavedFileToSdcardPath(savedFileToSdcardPath);
        track.setDownloadState(downloadState);
        return track;
    }
}
