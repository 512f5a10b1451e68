/*
 * Describes one file to fetch and turns it into a DownloadData request for the download manager.
 * An empty directory falls back to the engine's default directory, and every request is split into
 * four child tasks.
 */
package com.velvalix.frame.pepbook.download;

import android.text.TextUtils;

import com.velvalix.frame.download.data.DownloadData;

import lib.download.engine.core.DownloadSettings;

public class DownloadInfo extends AbsDownloadInfo {

    public DownloadInfo(String downloadId) {
        super(downloadId);
    }

    public DownloadInfo(String downloadId, String url, String dirPath, String name, int mode) {
        super(downloadId, url, dirPath, name, mode);
    }

    public DownloadInfo(String downloadId, String url, String dirPath, String name) {
        super(downloadId, url, dirPath, name);
    }

    @Override
    public void calcTotal() {

    }

    public DownloadData createData() {
        DownloadData downloadData = new DownloadData();
        downloadData.setPath(TextUtils.isEmpty(this.dirPath) ? DownloadSettings.getInstance().getDefaultDirPath() : this.dirPath);
        downloadData.setUrl(this.url);
        downloadData.setId(this.downloadId);
        downloadData.setName(this.name);
        downloadData.setChildTaskCount(4);
        // Mode D_DIRECT maps to request type 0; every other mode maps to type 3.
        downloadData.setType(this.mode == AbsDownloadInfo.D_DIRECT ? 0 : 3);
        return downloadData;
    }
}
