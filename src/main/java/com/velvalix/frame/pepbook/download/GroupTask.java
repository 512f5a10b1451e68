/*
 * Downloads the items of a GroupDownloadInfo one after another and reports them as a single
 * download with combined progress. start calls downItem, which offers the next item to the
 * listener's modifyUrl hook and, if that returns false, passes it to download, which starts it in
 * the shared DownloadManger. When an item finishes or fails, the callback advances index and calls
 * downItem again. Finished items are unzipped and their sizes added to currentLen, so progress is
 * measured against total across the whole group. Once index passes the end of the list, the group
 * is removed from the engine and the listener gets onFinish.
 */
package com.velvalix.frame.pepbook.download;

import com.velvalix.frame.download.DownloadManger;
import com.velvalix.frame.download.Utils;
import com.velvalix.frame.download.callback.DownloadCallback;
import com.velvalix.frame.download.data.DownloadData;

import lib.download.engine.core.DownloadEngine;
import lib.download.engine.core.DownloadListener;
import lib.download.engine.core.UnzipManager;
import lib.download.engine.core.unzip.UnzipTask;

import java.io.File;
import java.util.List;

/**
 * des:   组下载任务
 * PACKAGE_NAME com.velvalix.frame.pepbook.download
 */
public class GroupTask extends AbsTask<GroupDownloadInfo> {


    /**
     * Returning true means the task does not start that item itself, so the listener must later
     * call download or next to keep the group moving.
     */
    public interface GroupDownloadListener extends DownloadListener {
        boolean modifyUrl(DownloadInfo sub, GroupTask task);
    }

    DownloadManger downloadManger;

    private DownloadData downloadData;

    private volatile List<DownloadInfo> groupList;

    private int index;

    private GroupDownloadListener listener;

    /**
     * Byte total for the whole group, used as the progress denominator; it starts at
     * GroupDownloadInfo.getTotalSize and onStart raises it when needed.
     */
    private long total;

    /**
     * Bytes of items already finished; the running item's bytes are added on top in onProgress.
     */
    private volatile long currentLen;

    private int lastFileSize;

    private DownloadInfo currentInfo;

    private DownloadCallback downloadListener = new DownloadCallback() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onError(String e) {
            // A failed item is skipped rather than retried: index moves on and the next item
            // starts, so one error does not stop the group.
            index++;
            if (listener != null) {
                listener.onError(info.getDownloadId(), e);
            }
            downItem();
        }

        @Override
        public void onFinish(File file) {
            unzip(file);
            index++;
            // Removes the finished item's entry by the id of the DownloadData built in download.
            downloadManger.destroy(downloadData.getId());
            // Example: items of 100 and 50 bytes have finished, so currentLen is 150; if the third
            // reports run 25 and total is 300, the group shows 175 of 300.
            currentLen = currentLen + lastFileSize;
            downItem();
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onProgress(long run, long totalLen, float progress, String speed) {
            if (listener != null) {
                float percentage = Utils.getPercentage(currentLen + run, total);
                listener.onProgress(info.getDownloadId(), percentage, speed);
            }
        }

        @Override
        public void onStart(long start, long totalLen, float progress) {
            // Stored as an int so onFinish can add this file's size to currentLen.
            lastFileSize = (int) totalLen;
            // If the known total is smaller than the finished bytes plus this file, the total
            // grows to cover them.
            if (total < currentLen + totalLen) {
                total = currentLen + totalLen;
            }
        }

        @Override
        public void onWait() {

        }
    };

    public GroupTask(GroupDownloadInfo info, GroupDownloadListener listener) {
        super(info);
        this.groupList = info.getDownloadInfos();
        this.listener = listener;
        index = 0;
        this.total = info.getTotalSize();
        downloadManger = DownloadManger.getInstance(DownloadEngine.getInstance().getContext());
    }

    @Override
    public void pause() {

    }

    @Override
    public boolean resume() {
        return false;
    }

    @Override
    public void start() {

        if (listener != null) {
            // The group announces itself with 0 bytes done and the known total before the first
            // item starts.
            listener.onStart(info.downloadId, 0, this.total, 0);
        }
        downItem();
    }

    private void downItem() {
        // index counts items already handled, including failed and skipped ones.
        if (index < groupList.size()) {
            DownloadInfo downloadInfo = groupList.get(index);
            currentInfo = downloadInfo;
            // Without a listener no item is started, so the group does not advance.
            if (listener != null) {
                //子任务下载前回调 返回false才下载
                if (!listener.modifyUrl(downloadInfo, this)) {
                    download(currentInfo);
                }
            }
        } else {
            DownloadEngine.getInstance().removeTask(info.getDownloadId());
            listener.onFinish(info.getDownloadId());
        }
    }

    private void unzip(File file) {

        // The archive is unpacked into the directory that holds it.
        UnzipTask unzipTask = new UnzipTask(currentInfo.downloadId, file.getAbsolutePath(), file.getParentFile().getAbsolutePath(), true);
        UnzipManager unzipManager = UnzipManager.getInstance();
        unzipManager.start(currentInfo.getDownloadId(), unzipTask);
    }

    @Override
    public void cancel() {
        // Only the item currently in flight is stopped, addressed by its URL; the group is then
        // removed from the engine.
        info.setDownloadState(0);
        downloadManger.cancel(currentInfo.getUrl());
        downloadManger.destroy(currentInfo.getUrl());
        DownloadEngine.getInstance().removeTask(info.getDownloadId());
    }

    /**
     * Public so a listener that returned true from modifyUrl can start the item itself, after
     * changing it if needed; downloadData is rebuilt for each item.
     */
    public void download(DownloadInfo downloadInfo) {
        this.currentInfo = downloadInfo;
        downloadData = currentInfo.createData();
        downloadManger.start(downloadData, downloadListener);
    }

    /**
     * Skips the current item without downloading it and continues with the one after.
     */
    public void next() {
        index++;
        downItem();
    }
}
