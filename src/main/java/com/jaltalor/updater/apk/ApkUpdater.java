/*
 * Two independent paths share this class. The static check builds a GET request, parses the body
 * with Gson and reports through CheckCallback, filtering automatic reminders through preferences;
 * its cancel handle is a separate CheckTask. The download path runs on the singleton: download
 * creates one ApkDownloader and keeps it in downloader until success, failure or cancel. Throttled
 * progress and results go to whichever DownloadListener is set at the moment of each event, so the
 * listener should be set before download is called.
 */
package com.jaltalor.updater.apk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.jaltalor.updater.apk.core.UpdateTask;
import com.jaltalor.updater.apk.entity.VersionEntity;
import com.jaltalor.updater.apk.net.ApkDownloader;
import com.jaltalor.updater.apk.net.HttpRequest;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * 检查更新接口并下载安装包。
 * <p>
 * The check asks apiUrl with the current version name and reads a {@link VersionEntity}. A
 * download runs one at a time; the updater itself is the task that cancels it.
 * </p>
 */
public class ApkUpdater implements UpdateTask {
    /**
     * Compel type of an update the user must install.
     */
    public static final int COMPEL_TYPE_FORCE = 1;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built updater.
     */
    private static volatile ApkUpdater instance;

    /**
     * Application context, so the long-lived singleton does not keep an activity alive.
     */
    private final Context context;
    private DownloadListener downloadListener;
    /**
     * Non-null exactly while a download started here is running; download refuses to start another
     * while it is set.
     */
    private ApkDownloader downloader;
    private volatile boolean canceled;

    /**
     * Results of a check, on the main thread.
     */
    public interface CheckCallback {
        void onNewVersion(VersionEntity.VersionInfo versionInfo);

        void onNoUpdate();

        void onFailure(String message);
    }

    /**
     * Download events, on the main thread. Progress comes once per percentPerStep percent.
     */
    public interface DownloadListener {
        void onProgress(long currentSize, long totalSize);

        void onComplete(File apkFile);

        void onFailure(String message);
    }

    private ApkUpdater(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ApkUpdater getInstance(Context context) {
        if (instance == null) {
            synchronized (ApkUpdater.class) {
                if (instance == null) {
                    instance = new ApkUpdater(context);
                }
            }
        }
        return instance;
    }

    /**
     * 检查更新
     *
     * @param manual 用户主动检查。自动检查时，非强制的新版本在 frequency 天内只提示一次。
     * @return 可取消的检查
     */
    public static UpdateTask checkUpdate(Activity activity, String apiUrl, final boolean manual, final CheckCallback callback) {
        final Context appContext = activity.getApplicationContext();
        // Cancelling this task only silences the callbacks below; the request is not given the
        // task.
        final CheckTask task = new CheckTask();
        HttpRequest request = new HttpRequest();
        request.setMethod("GET");
        request.setUrl(apiUrl);
        // An empty string is sent when the package info cannot be read.
        request.addParam("versionnumber", getVersionName(appContext));
        request.setListener(new HttpRequest.Listener() {
            @Override
            public void onLoadFailure(int code, String msg) {
                if (task.isCanceled()) {
                    return;
                }
                Log.w("ApkUpdateTAG", "ApkUpdater check failure " + code + ", " + msg);
                callback.onFailure(msg);
            }

            @Override
            public void onLoadSuccess(HttpRequest.Response response) {
                if (task.isCanceled()) {
                    return;
                }
                VersionEntity entity;
                try {
                    // A malformed body throws here and is reported as onFailure with the
                    // exception's message.
                    entity = new Gson().fromJson(response.getBody(), VersionEntity.class);
                } catch (Exception e) {
                    Log.w("ApkUpdateTAG", "ApkUpdater parse failure", e);
                    callback.onFailure(e.getMessage());
                    return;
                }
                // Gson gives null rather than throwing for an empty body.
                if (entity == null) {
                    callback.onFailure("parse error");
                    return;
                }
                VersionEntity.VersionInfo info = entity.getVersionInfo();
                if (entity.isLatest() || info == null) {
                    callback.onNoUpdate();
                    return;
                }
                // Manual checks and forced updates always reach onNewVersion. canRemind runs last,
                // so the reminder time is only recorded for automatic, non-forced updates.
                if (!manual && info.getCompeltype() != COMPEL_TYPE_FORCE && !canRemind(appContext, info)) {
                    callback.onNoUpdate();
                    return;
                }
                callback.onNewVersion(info);
            }
        });
        request.execute();
        return task;
    }

    /**
     * An automatic check reminds of a version again only after frequency days. The time is
     * saved when a reminder is given.
     */
    private static boolean canRemind(Context context, VersionEntity.VersionInfo info) {
        SharedPreferences prefs = context.getSharedPreferences("JaltalorApkUpdater", Context.MODE_PRIVATE);
        // Keyed per version number, so a newer version is offered at once even if an older one was
        // shown recently.
        String key = "lastRemind_" + info.getVersionnumber();
        long last = prefs.getLong(key, 0);
        // With frequency 3, a reminder given 2 days ago blocks this one, while one 4 days ago
        // allows it and stores the new time. A stored 0 (never reminded) always passes. abs keeps
        // a clock set backwards from blocking forever. Frequency 0 never blocks.
        if (Math.abs(System.currentTimeMillis() - last) < TimeUnit.DAYS.toMillis(info.getFrequency())) {
            return false;
        }
        prefs.edit().putLong(key, System.currentTimeMillis()).apply();
        return true;
    }

    private static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    /**
     * 下载安装包。A download already running is kept and this call is ignored.
     *
     * @param percentPerStep 进度每增加多少百分比回调一次
     * @param useDownloaded  已下载完成的同一安装包直接回调完成
     */
    public void download(String url, final int percentPerStep, boolean useDownloaded) {
        if (downloader != null) {
            return;
        }
        // Cleared for each new download, so an earlier cancel does not mark this one.
        canceled = false;
        // The same url always maps to the same file, which is what lets useDownloaded find an
        // earlier result.
        final File apkFile = getApkFile(url);
        if (useDownloaded && apkFile.exists()) {
            // Posted, so a dialog shown right after this call is already showing when it closes.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (downloadListener != null) {
                        downloadListener.onComplete(apkFile);
                    }
                }
            });
            return;
        }
        final ApkDownloader apkDownloader = new ApkDownloader();
        // Stored before start, so a second download call made meanwhile returns at the guard
        // above.
        downloader = apkDownloader;
        apkDownloader.setUrl(url);
        apkDownloader.setSavePath(apkFile.getAbsolutePath());
        apkDownloader.setDownloadListener(new ApkDownloader.DownloadListener() {
            // Starts at -1 so the first progress event is always forwarded.
            private int lastStep = -1;

            @Override
            public void onProgress(int currentSize, int totalSize) {
                // Multiplying as long keeps currentSize * 100 from overflowing int for files above
                // about 21 MB. With percentPerStep 5 and 37 percent done, step is 7; only a change
                // of step is reported. An unknown total of 0 stays at step 0. max(1, ...) avoids
                // division by zero and reports every whole percent when percentPerStep is 0 or
                // less.
                int percent = totalSize > 0 ? (int) (currentSize * 100L / totalSize) : 0;
                int step = percent / Math.max(1, percentPerStep);
                if (step == lastStep) {
                    return;
                }
                lastStep = step;
                if (downloadListener != null) {
                    downloadListener.onProgress(currentSize, totalSize);
                }
            }

            @Override
            public void onSuccess() {
                // Cleared before notifying, so a listener may start the next download from its
                // callback.
                downloader = null;
                if (downloadListener != null) {
                    downloadListener.onComplete(apkFile);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                downloader = null;
                if (downloadListener != null) {
                    downloadListener.onFailure(errorMsg);
                }
            }
        });
        apkDownloader.start();
    }

    /**
     * Cancels the running download.
     */
    @Override
    public void cancel() {
        canceled = true;
        if (downloader != null) {
            // Nulling the field lets a new download start right away.
            downloader.cancel();
            downloader = null;
        }
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    private File getApkFile(String url) {
        // Uses the external cache when it is available, otherwise the internal one.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File saveDir = new File(dir, "ApkUpdater");
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        // The name is the url's hashCode in hex, e.g. a hash of 0x1a2b gives "1a2b.apk"; a
        // negative hash gives eight hex digits.
        return new File(saveDir, Integer.toHexString(url.hashCode()) + ".apk");
    }

    /**
     * Created fresh for each check, so cancelling one check affects neither other checks nor the
     * updater's download flag.
     */
    private static class CheckTask implements UpdateTask {
        private volatile boolean canceled;

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }
    }
}
