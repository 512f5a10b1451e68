/*
 * Turns download-engine and unzip events for one book into EventBus PRDownloadInfo posts keyed by
 * book_id, recording the lasting states (downloading, paused, finished, error) in AudioCache while
 * wait and progress only post. A .zip is unpacked beside itself before the book counts as
 * finished, and an unpack error takes the same path as a download error.
 */
package com.velvalix.frame.diandu;

import com.velvalix.frame.common.log.Logger;
import com.velvalix.frame.diandu.bean.BookList;
import com.velvalix.frame.diandu.bean.PRDownloadInfo;
import com.velvalix.frame.diandu.data.AudioCache;
import com.velvalix.frame.download.callback.DownloadCallback;

import org.greenrobot.eventbus.EventBus;

import lib.download.engine.core.UnzipManager;
import lib.download.engine.core.unzip.UnzipTask;
import lib.download.engine.core.unzip.ZipCallback;

import java.io.File;

/**
 * Mirrors the engine's callbacks for one book into AudioCache and posts each step as a
 * PRDownloadInfo.
 */
final class BookDownloadCallback implements DownloadCallback {

    private final PRDownloaderManager manager;
    private final BookList.TextbooksBean book;

    BookDownloadCallback(PRDownloaderManager manager, BookList.TextbooksBean book) {
        this.manager = manager;
        this.book = book;
    }

    /**
     * Only the finish event carries a file path, with progress 100.
     */
    private void post(int progress, int state, String message, String filePath) {
        EventBus.getDefault().post(new PRDownloadInfo(book.book_id, progress, state, message, filePath));
    }

    @Override
    public void onWait() {
        Logger.info("PRDownloaderManager", "onWait");
        post(0, PRDownloadInfo.STATE_PREPARE, "等待下载", null);
    }

    @Override
    public void onStart(long start, long totalLen, float progress) {
        AudioCache.getInstance().updateState(book.book_id, PRDownloadInfo.STATE_DOWNLOADING);
        // The float progress is truncated, so 37.9 is posted as 37.
        post((int) progress, PRDownloadInfo.STATE_DOWNLOADING, "开始下载", null);
    }

    @Override
    public void onProgress(long run, long totalLen, float progress, String speed) {
        post((int) progress, PRDownloadInfo.STATE_DOWNLOADING, speed, null);
    }

    @Override
    public void onPause() {
        AudioCache.getInstance().updateState(book.book_id, PRDownloadInfo.STATE_PAUSE);
        // A pause posts progress 0, not the last value, so a listener that shows the paused
        // percent must keep it itself.
        post(0, PRDownloadInfo.STATE_PAUSE, "暂停下载", null);
    }

    @Override
    public void onCancel() {
        // Cancel neither updates AudioCache nor posts, so the book keeps whatever state was last
        // recorded for it.
        Logger.info("PRDownloaderManager", "onCancel " + book.book_id);
    }

    @Override
    public void onFinish(final File file) {
        // A packed book is unpacked into the download folder, where the reader looks for the book
        // and its videos; it counts as finished once unpacked.
        if (file.getName().endsWith(".zip")) {
            // Unpacks into the zip's own folder under the book id; unpack start and progress post
            // nothing, so after the download's last progress listeners see only finish or error.
            UnzipManager.getInstance().start(book.book_id, new UnzipTask(book.book_id, file.getPath(), file.getParent(), true, new ZipCallback() {
                @Override
                public boolean canInterceptZip(String path, String md5, String folder) {
                    return false;
                }

                @Override
                public void onStart(String id) {
                }

                @Override
                public void onProgress(String id, int progress) {
                }

                @Override
                public void onFinish(String id) {
                    // Reports the zip's own path, not the unpacked folder, as the finished file.
                    finished(file);
                }

                @Override
                public void onError(String id, String msg) {
                    // Routed through onError so an unpack failure is logged, cached as STATE_ERROR
                    // and posted exactly like a download failure.
                    BookDownloadCallback.this.onError(msg);
                }
            }));
            return;
        }
        finished(file);
    }

    private void finished(File file) {
        AudioCache.getInstance().updateState(book.book_id, PRDownloadInfo.STATE_FINISH);
        post(100, PRDownloadInfo.STATE_FINISH, "下载完成", file.getPath());
    }

    @Override
    public void onError(String error) {
        Logger.info("PRDownloaderManager", "onError " + book.book_id + " " + error);
        AudioCache.getInstance().updateState(book.book_id, PRDownloadInfo.STATE_ERROR);
        // The error text becomes the posted message and progress is reset to 0.
        post(0, PRDownloadInfo.STATE_ERROR, error, null);
    }
}
