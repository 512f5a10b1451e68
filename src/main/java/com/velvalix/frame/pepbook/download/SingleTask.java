/*
 * Downloads one DownloadInfo and unpacks it if it is an archive, recording each step as a state
 * code on info. start builds a DownloadData from info and hands it to the DownloadManger with
 * callback. The callback sets state codes, forwards events to the listener, and on finish destroys
 * the manager entry and calls unzip. Archives go to the UnzipManager with a ZipCallback that sets
 * further state codes and removes the task from the engine when unzipping ends or fails.
 * Non-archive files are marked done and removed at once. Pause and cancel both set state 4 before
 * calling the manager.
 */
package com.velvalix.frame.pepbook.download;

import android.text.TextUtils;

import com.velvalix.frame.download.DownloadManger;
import com.velvalix.frame.download.callback.DownloadCallback;
import com.velvalix.frame.download.data.DownloadData;

import lib.download.engine.core.DownloadEngine;
import lib.download.engine.core.DownloadListener;
import lib.download.engine.core.UnzipManager;
import lib.download.engine.core.unzip.UnzipTask;
import lib.download.engine.core.unzip.ZipCallback;

import java.io.File;

public class SingleTask extends AbsTask<DownloadInfo> {


    /**
     * Set in the constructor and fetched again in start.
     */
    DownloadManger downloadManger;

    DownloadListener listener;

    DownloadData downloadData;
    DownloadCallback callback = new DownloadCallback() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onError(String e) {
            // A download error sets state 5 and frees the manager entry before the listener is
            // told.
            info.setDownloadState(5);
            downloadManger.destroy(info.getDownloadId());
            if (listener != null) {
                listener.onError(info.getDownloadId(), e);
            }
        }

        @Override
        public void onFinish(File file) {
            // The listener hears that the download finished before unzipping begins; the unzip
            // steps are then reported through onUnzipStart and onUnzipFinish.
            if (listener != null) {
                listener.onFinish(info.getDownloadId());
            }
            downloadManger.destroy(info.getDownloadId());
            unzip(file);
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onProgress(long run, long totalLen, float progress, String speed) {
            if (listener != null) {
                listener.onProgress(info.getDownloadId(), progress, speed);
            }
        }

        @Override
        public void onStart(long start, long totalLen, float progress) {
            info.setDownloadState(2);
            if (listener != null) {
                listener.onStart(info.downloadId, start, totalLen, progress);
            }
        }

        @Override
        public void onWait() {
            info.setDownloadState(1);
            if (listener != null) {
                listener.onWait(info.getDownloadId());
            }
        }
    };

    public SingleTask(DownloadInfo info, DownloadListener listener) {
        super(info);
        this.listener = listener;
        downloadManger = DownloadManger.getInstance(DownloadEngine.getInstance().getContext());
    }

    /**
     * 压缩包下载完成后解压
     */
    private void unzip(File file) {
        // Only names ending in .zip, .rar or .7zip are unpacked. Any other file completes at once
        // and its task leaves the engine here.
        if (file.getName().endsWith(".zip") || file.getName().endsWith(".rar") || file.getName().endsWith(".7zip")) {
            // The archive is unpacked next to itself, into the downloaded file's parent directory.
            UnzipTask unzipTask = new UnzipTask(info.getDownloadId(), file.getAbsolutePath(), file.getParent(), true, new ZipCallback() {
                @Override
                public boolean canInterceptZip(String path, String md5, String folder) {
                    // The decision is left to the listener; without one, the answer is false.
                    if (listener != null) {
                        return listener.canInterceptZip(path, md5, folder);
                    }
                    return false;
                }

                @Override
                public void onError(String id, String msg) {
                    // An unzip error sets state 5, drops both the unzip job and the engine task,
                    // and reports the message with an "UnzipError" prefix.
                    info.setDownloadState(5);
                    UnzipManager.getInstance().cancel(id);
                    DownloadEngine.getInstance().removeTask(id);
                    if (listener != null) {
                        listener.onError(id, "UnzipError  msg is " + msg);
                    }
                }

                @Override
                public void onFinish(String id) {
                    // State 7 is set and the listener notified before the task leaves the engine
                    // and the unzip entry is cleared.
                    info.setDownloadState(7);
                    if (listener != null) {
                        listener.onUnzipFinish(id);
                    }
                    DownloadEngine.getInstance().removeTask(id);
                    UnzipManager.getInstance().cancel(id);
                }

                @Override
                public void onProgress(String id, int progress) {

                }

                @Override
                public void onStart(String downId) {
                    if (listener != null) {
                        listener.onUnzipStart(info.getDownloadId());
                    }
                    // State 6 is set after the listener's onUnzipStart returns.
                    info.setDownloadState(6);
                }
            });
            UnzipManager.getInstance().start(info.getDownloadId(), unzipTask);
        } else {
            info.setDownloadState(7);
            DownloadEngine.getInstance().removeTask(info.getDownloadId());
        }

    }

    @Override
    public void cancel() {
        info.setDownloadState(4);
        downloadManger.cancel(info.getDownloadId());
    }

    @Override
    public void pause() {
        info.setDownloadState(4);
        downloadManger.pause(info.getDownloadId());
    }

    @Override
    public boolean resume() {
        // Returns the manager's result directly; the state code is not changed here.
        return downloadManger.resume(info.getDownloadId());
    }

    @Override
    public void start() {
        // State 1 is set before the manager reports anything; onWait and onStart overwrite it
        // later.
        info.setDownloadState(1);
        if (TextUtils.isEmpty(info.getDirPath())) {
            info.setDirPath(info.getDirPath());
        }
        // createData uses the engine's default directory when dirPath is empty.
        downloadData = info.createData();
        downloadManger = DownloadManger.getInstance(DownloadEngine.getInstance().getContext());
        downloadManger.start(downloadData, callback);
    }


}
