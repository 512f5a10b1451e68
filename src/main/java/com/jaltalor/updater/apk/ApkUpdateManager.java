/*
 * Runs at most one APK download at a time and passes its events to an optional dialog and to
 * registered listeners. download starts either a patch download, which falls back to the full APK
 * when the patch fails, or a full download. The downloader field marks a download in progress and
 * is cleared when it ends. Every event goes through downloadCallback, which updates the dialog,
 * releasing it on success or failure, and then notifies each listener in the order added.
 */
package com.jaltalor.updater.apk;

import android.content.Context;
import android.util.Log;

import com.jaltalor.updater.apk.net.ApkDownloader;
import com.jaltalor.updater.apk.net.PatchDownloader;
import com.jaltalor.updater.apk.entity.NewVersionInfo;
import com.jaltalor.updater.apk.ui.DownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * APK下载管理
 */
public class ApkUpdateManager {
    /**
     * Listeners are never removed; addCallback skips duplicates by equals.
     */
    private final List<ApkDownloader.DownloadListener> callbacks;
    private final ApkDownloader.DownloadListener downloadCallback;
    private static ApkUpdateManager instance;
    /**
     * Set per download by setDialog and cleared after success or failure, so a dialog receives one
     * final event.
     */
    private DownloadListener dialog;
    /**
     * Non-null while a download runs; download returns early while it is set.
     */
    private ApkDownloader downloader;

    public ApkUpdateManager(){
        callbacks = new ArrayList<>();
        downloadCallback = new ApkDownloader.DownloadListener() {
            @Override
            public void onProgress(int currentSize, int totalSize) {
                if(dialog != null)
                    dialog.updateProgress(currentSize, totalSize);
                for(ApkDownloader.DownloadListener listener : callbacks){
                    listener.onProgress(currentSize, totalSize);
                }
            }

            @Override
            public void onSuccess() {
                if(dialog != null) {
                    dialog.dismissProgress();
                    dialog = null;
                }
                for(ApkDownloader.DownloadListener listener : callbacks){
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if(dialog != null) {
                    dialog.onDownloadFailed(errorMsg);
                    dialog = null;
                }
                for(ApkDownloader.DownloadListener listener : callbacks){
                    listener.onFailure(errorCode, errorMsg);
                }
            }
        };
    }

    /**
     * Shared instance created on first use; the public constructor also allows separate instances
     * with their own listeners.
     */
    public static ApkUpdateManager getInstance() {
        if (instance == null) {
            instance = new ApkUpdateManager();
        }
        return instance;
    }

    public void addCallback(ApkDownloader.DownloadListener callback){
        if(callback != null && !callbacks.contains(callback))
            callbacks.add(callback);
    }

    public boolean download(Context context, NewVersionInfo versionInfo, File saveFile) {
        // Returns true without starting anything or using the new file, so a second request only
        // waits on the running download.
        if (downloader != null) {
            return true;
        }

        if (saveFile == null) {
            // Sent through downloadCallback with code 100, so the dialog and listeners see the
            // failure.
            downloadCallback.onFailure(100, "download file is null.");
            return false;
        }

        ApkDownloader.DownloadListener downloadListener = new ApkDownloader.DownloadListener(){

            @Override
            public void onProgress(int currentSize, int totalSize) {
                downloadCallback.onProgress(currentSize, totalSize);
            }

            @Override
            public void onSuccess() {
                // Cleared before notifying, so a listener may start another download from its
                // callback.
                downloader = null;
                downloadCallback.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                downloader = null;
                downloadCallback.onFailure(errorCode, errorMsg);
            }
        };

        // With a patch available, only the patch is fetched first; the full APK is fetched only if
        // that fails.
        if (versionInfo.hasPatch()) {
            startPatchDownload(context, versionInfo, saveFile, downloadListener);
        } else {
            startDownload(versionInfo, saveFile, downloadListener);
        }
        return true;
    }

    private void startDownload(NewVersionInfo versionInfo, File file, ApkDownloader.DownloadListener callback) {
        Log.d("ApkUpdateTAG", "downloadAPK " + versionInfo.getVersionName());
        downloader = new ApkDownloader();
        downloader.setDownloadListener(callback);
        downloader.setUrl(versionInfo.getAppUrl());
        downloader.setMd5(versionInfo.getAppMd5());
        downloader.setSavePath(file.getAbsolutePath());
        downloader.start();
    }

    private void startPatchDownload(Context context, final NewVersionInfo versionInfo, final File file,
                                    final ApkDownloader.DownloadListener downloadListener) {
        Log.d("ApkUpdateTAG", "downloadPatch " + versionInfo.getVersionName());
        // 增量包下载失败时改为下载完整安装包。
        ApkDownloader.DownloadListener patchCallback = new ApkDownloader.DownloadListener() {
            @Override
            public void onProgress(int currentSize, int totalSize) {
                downloadListener.onProgress(currentSize, totalSize);
            }

            @Override
            public void onSuccess() {
                downloadListener.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Patch failure is not reported: the full download reuses the same listener and
                // file, so listeners see only the final result.
                startDownload(versionInfo, file, downloadListener);
            }
        };

        PatchDownloader patchDownloader = new PatchDownloader();
        // May be null when the installed APK path does not exist.
        File currentApkFile = findCurrentApkPath(context);
        patchDownloader.setOldApkFile(currentApkFile );
        patchDownloader.setOldApkMd5(versionInfo.getPatchReferMd5());
        patchDownloader.setNewApkMd5(versionInfo.getAppMd5());
        // Stored before start so download sees a running download from this point on.
        downloader = patchDownloader;
        downloader.setDownloadListener(patchCallback);
        downloader.setUrl(versionInfo.getPatchUrl());
        downloader.setMd5(versionInfo.getPatchMd5());
        downloader.setSavePath(file.getAbsolutePath());
        downloader.start();
    }

    private File findCurrentApkPath(Context context) {
        Context applicationContext = context.getApplicationContext();
        // sourceDir is the path of the installed APK, used as the base for the patch.
        String sourceDir = applicationContext.getApplicationInfo().sourceDir;
        File originFile = new File(sourceDir);
        if (!originFile.exists())
            Log.w("ApkUpdateTAG", "findCurrentApkPath() not exists " + sourceDir);
        else
            return originFile;
        return null;
    }

    public void setDialog(DownloadListener dialog) {
        this.dialog = dialog;
    }

}
