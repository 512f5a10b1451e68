/*
 * The setters configure one download, and start() runs download, the optional MD5 check and
 * complete, in that order, on a named thread. Every outcome is posted to a static main-looper
 * Handler. The volatile canceled flag is polled by the worker on each read and checked again by
 * each posted callback on the main thread, so cancel() also silences callbacks that are already
 * queued. Subclasses replace complete() to turn the downloaded file into the final one, as
 * PatchDownloader does.
 */
package com.jaltalor.updater.apk.net;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Downloads one file on its own thread into a temporary file next to the save path, checks its MD5
 * when one is set, then moves it to the save path. The listener is called on the main thread.
 */
public class ApkDownloader {
    /**
     * These are the error codes passed to onFailure; code 104 is ERROR_PATCH in PatchDownloader.
     */
    public static final int ERROR_NETWORK = 101;
    public static final int ERROR_MD5 = 102;
    public static final int ERROR_FILE = 103;
    public static final int ERROR_CANCELED = 105;

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Used as both the connect and the read timeout, in milliseconds, so 15 seconds each.
     */
    private static final int TIMEOUT = 15 * 1000;
    /**
     * Progress is reported at most this often while downloading, and always at the end.
     */
    private static final long PROGRESS_INTERVAL_MS = 200;

    /**
     * Set before start(); the download thread reads url, md5 and savePath and sees writes made
     * before Thread.start, while downloadListener is read on the main thread at each delivery.
     */
    private DownloadListener downloadListener;
    private String url;
    private String md5;
    private String savePath;
    /**
     * Volatile because cancel() can run on a thread other than the download loop that polls it.
     */
    private volatile boolean canceled;

    public interface DownloadListener {
        void onProgress(int currentSize, int totalSize);

        void onSuccess();

        void onFailure(int errorCode, String errorMsg);
    }

    /**
     * Thrown inside the download thread; its code is reported through onFailure.
     */
    protected static class DownloadException extends Exception {
        final int code;

        protected DownloadException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /**
     * Stops a running download. The partial file is deleted and the listener gets no more calls.
     */
    public void cancel() {
        canceled = true;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The temporary file is the save path plus ".tmp", e.g. app.apk downloads to
                // app.apk.tmp, so the save path only ever receives a file that has passed the
                // checks.
                File tempFile = new File(savePath + ".tmp");
                try {
                    download(tempFile);
                    // A null or empty md5 skips the check, and the comparison ignores case.
                    // fileMd5 returns null when the file cannot be read, which never equals md5,
                    // so that case also fails as ERROR_MD5.
                    if (md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(fileMd5(tempFile))) {
                        throw new DownloadException(ERROR_MD5, "md5 check failure.");
                    }
                    complete(tempFile, new File(savePath));
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            // canceled is checked when the callback runs rather than when it is
                            // posted, so a cancel in between still suppresses onSuccess.
                            if (downloadListener != null && !canceled) {
                                downloadListener.onSuccess();
                            }
                        }
                    });
                } catch (final DownloadException e) {
                    Log.w("ApkUpdateTAG", "download failure " + url, e);
                    // Every failure removes the temporary file. A cancel also arrives here as
                    // ERROR_CANCELED, and then no callback is posted.
                    tempFile.delete();
                    if (!canceled) {
                        notifyFailure(e.code, e.getMessage());
                    }
                } catch (final IOException e) {
                    // Every IOException on this thread, whether from the connection or from the
                    // files, is reported as ERROR_NETWORK.
                    Log.w("ApkUpdateTAG", "download failure " + url, e);
                    tempFile.delete();
                    if (!canceled) {
                        notifyFailure(ERROR_NETWORK, e.getMessage());
                    }
                }
            }
        }, "ApkDownloader").start();
    }

    /**
     * Moves the downloaded and checked file to the save path. PatchDownloader builds the new APK
     * from the downloaded patch instead.
     */
    protected void complete(File downloadedFile, File saveFile) throws DownloadException, IOException {
        // Any existing file at the save path is removed first, so the rename does not depend on
        // overwriting. Either failure is ERROR_FILE, and start() then deletes the temporary file.
        if (saveFile.exists() && !saveFile.delete()) {
            throw new DownloadException(ERROR_FILE, "can not delete " + saveFile);
        }
        if (!downloadedFile.renameTo(saveFile)) {
            throw new DownloadException(ERROR_FILE, "can not rename to " + saveFile);
        }
    }

    private void download(File tempFile) throws DownloadException, IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Only 200 counts as success; any other status fails as ERROR_NETWORK with the code in
            // the message.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new DownloadException(ERROR_NETWORK, "http code " + code);
            }
            // getContentLength gives -1 when the server sends no length, and that value is passed
            // on unchanged as totalSize.
            int totalSize = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tempFile);
            try {
                byte[] buffer = new byte[8192];
                int currentSize = 0;
                // Starting at 0 makes the first chunk report at once, since elapsedRealtime counts
                // from boot. After a report at 1000, for example, reads at 1150 and 1210 report
                // only at 1210.
                long lastReport = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    // The flag is checked after each read and before the write, so the bytes of
                    // that read are dropped and the loop stops within one 8 KiB buffer of the
                    // cancel.
                    if (canceled) {
                        throw new DownloadException(ERROR_CANCELED, "download canceled.");
                    }
                    out.write(buffer, 0, count);
                    currentSize += count;
                    long now = SystemClock.elapsedRealtime();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        notifyProgress(currentSize, totalSize);
                    }
                }
                // This final report carries the full count even when the last report was under 200
                // ms ago.
                notifyProgress(currentSize, totalSize);
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private void notifyProgress(final int currentSize, final int totalSize) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // The same late check of canceled as onSuccess, so progress that is already queued
                // is dropped after a cancel.
                if (downloadListener != null && !canceled) {
                    downloadListener.onProgress(currentSize, totalSize);
                }
            }
        });
    }

    private void notifyFailure(final int code, final String msg) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null && !canceled) {
                    downloadListener.onFailure(code, msg);
                }
            }
        });
    }

    /**
     * Lower-case hex MD5 of a file, or null when it cannot be read.
     */
    protected static String fileMd5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, count);
                }
            } finally {
                in.close();
            }
            StringBuilder sb = new StringBuilder();
            // Each byte is masked to 0..255 and printed as two hex digits, e.g. -1 becomes "ff"
            // and 10 becomes "0a", giving 32 characters for the 16-byte digest.
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any exception, including a missing file, gives null instead of propagating, and
            // callers treat null as a mismatch.
            Log.w("ApkUpdateTAG", "fileMd5() " + file, e);
            return null;
        }
    }
}
