package com.velvalix.frame.pepbook.download;

import java.util.List;

/**
 * A group of downloads handled one after another under one download id.
 */
public class GroupDownloadInfo extends AbsDownloadInfo {

    private List<DownloadInfo> downloadInfos;

    public GroupDownloadInfo(String downloadId, List<DownloadInfo> downloadInfos) {
        super(downloadId);
        this.downloadInfos = downloadInfos;
        calcTotal();
    }

    /**
     * The group total is the sum of its items' sizes.
     */
    @Override
    public void calcTotal() {
        long total = 0;
        if (downloadInfos != null) {
            for (DownloadInfo info : downloadInfos) {
                total += info.getTotalSize();
            }
        }
        totalSize = total;
    }

    public List<DownloadInfo> getDownloadInfos() {
        return downloadInfos;
    }
}
