package com.velvalix.frame.diandu;

import android.content.Context;
import android.text.TextUtils;

import com.velvalix.frame.common.log.Logger;
import com.velvalix.frame.diandu.bean.BookList;
import com.velvalix.frame.diandu.bean.PRDownloadInfo;
import com.velvalix.frame.diandu.data.AudioCache;

import download.engine.core.manager.DownloadEngine;

import org.greenrobot.eventbus.EventBus;

/**
 * Starts one book download into dir: the book is recorded as downloading, then the engine fetches
 * url. A book without a download url is reported as failed.
 */
final class DownloadTask {

    DownloadTask(PRDownloaderManager manager, Context context, String dir, String url, BookList.TextbooksBean book) {
        if (TextUtils.isEmpty(url)) {
            Logger.info("PRDownloaderManager", "no download url for " + book.book_id);
            EventBus.getDefault().post(new PRDownloadInfo(book.book_id, 0, PRDownloadInfo.STATE_ERROR, "下载地址为空", null));
            return;
        }
        DownloadEngine.getInstance().init(context, dir);
        AudioCache.getInstance().putBook(book, PRDownloadInfo.STATE_DOWNLOADING);
        manager.downloadWithCallback(book, url);
    }
}
