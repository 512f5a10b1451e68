package com.velvalix.frame.diandu;

import com.velvalix.frame.common.log.Logger;
import com.velvalix.frame.diandu.bean.BookList;
import com.velvalix.frame.diandu.bean.PRDownloadInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Downloads a book known only by id: its info is taken from the books PRSDKManager has been given.
 * An unknown id is reported as failed under downloadId.
 */
final class BookInfoTask {

    BookInfoTask(PRDownloaderManager manager, String dir, String bookId, String downloadId) {
        BookList.TextbooksBean book = PRSDKManager.getInstance().getBook(bookId);
        if (book != null) {
            manager.download(manager.context, dir, book);
        } else {
            Logger.info("PRDownloaderManager", "获取书籍信息失败" + bookId);
            EventBus.getDefault().post(new PRDownloadInfo(downloadId, 0, PRDownloadInfo.STATE_ERROR, "获取书籍信息失败", null));
        }
    }
}
