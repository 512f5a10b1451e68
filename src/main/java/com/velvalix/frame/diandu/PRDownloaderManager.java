/*
 * Coordinates book downloads through one process-wide instance: AudioCache holds each book's state
 * and metadata, BookFileUtils handles the book's files and download URL, and DownloadEngine runs
 * the transfer keyed by book id. init should run first, because it stores the Context that the
 * id-only and bean-only download overloads pass on, and it initialises the engine. Downloading by
 * id looks the book up in the cache and falls back to BookInfoTask when it is missing. Downloading
 * by bean posts a PRDownloadInfo event and hands off to DownloadTask, while downloadWithCallback
 * starts the engine with a BookDownloadCallback. Pause, resume and cancel change the cached entry
 * before calling the engine.
 */
package com.velvalix.frame.diandu;

import android.content.Context;

import com.velvalix.frame.analytics.event.Analytics;
import com.velvalix.frame.common.log.Logger;
import com.velvalix.frame.diandu.data.AudioCache;
import com.velvalix.frame.diandu.bean.BookList;
import com.velvalix.frame.diandu.bean.PRDownloadInfo;
import com.velvalix.frame.diandu.config.AppConfig;
import com.velvalix.frame.diandu.utils.BookFileUtils;

import download.engine.core.manager.DownloadEngine;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 书籍下载管理类
 */
public class PRDownloaderManager {

    private static PRDownloaderManager instance;
    /**
     * Set only by init; the download(book) and download(bookID) overloads pass this value on, so
     * before init they pass null.
     */
    Context context;

    private PRDownloaderManager() {
    }

    /**
     * Creates the instance lazily; the second null check inside the lock stops two threads that
     * both passed the first check from each creating one.
     */
    public static PRDownloaderManager getInstance() {
        if (instance == null) {
            synchronized (PRDownloaderManager.class) {
                if (instance == null) {
                    instance = new PRDownloaderManager();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the cached entry and the files first, then cancels the engine transfer under the same
     * id.
     */
    public void cancleDownload(String bookId) {
        deleteBook(bookId);
        DownloadEngine.getInstance().cancel(bookId);
    }

    public void continueDownloadOfBookID(String bookId) {
        // Records state 2 before resuming; if the engine returns false, a new download starts by
        // id, which uses the cached bean or fetches the book info.
        AudioCache.getInstance().updateState(bookId, 2);
        if (!DownloadEngine.getInstance().resume(bookId)) {
            download(bookId);
        }

    }

    /**
     * The cache entry is removed whatever happens, but the result reflects only the file deletion.
     */
    public boolean deleteBook(String bookId) {
        AudioCache.getInstance().removeBook(bookId);
        return BookFileUtils.deleteBookFiles(bookId);
    }

    public void download(Context context, String dir, BookList.TextbooksBean book) {
        if (book == null)
            return;
        // Listeners receive a PRDownloadInfo with code 6 before the URL is built and the task is
        // created.
        EventBus.getDefault().post(new PRDownloadInfo(book, 6));
        String bookURL = BookFileUtils.getDownloadUrl(book);
        Logger.info("PRDownloaderManager", "Download_url" + bookURL);
        new DownloadTask(this, context, dir, bookURL, book);
    }

    public void download(BookList.TextbooksBean book) {
        download(this.context, AppConfig.downloadDir,book);
    }
    public void download(String bookID) {
        BookList.TextbooksBean textbooksBean = AudioCache.getInstance().getBook(bookID);
        if(textbooksBean!=null){
            download(this.context,AppConfig.downloadDir,textbooksBean);
        }else{
            // No cached bean exists, so BookInfoTask receives the id in two argument slots along
            // with the download directory.
            new BookInfoTask(this,AppConfig.downloadDir,bookID,bookID);
        }
    }

    public int getDownloadBookState(String bookId) {
        return AudioCache.getInstance().getState(bookId);
    }

    public List<String> getDownloadedBookIds() {
        return AudioCache.getInstance().getDownloadedBookIds();
    }

    public List<BookList.TextbooksBean> getDownloadedBooks() {
        return AudioCache.getInstance().getDownloadedBooks();
    }

    public List<BookList.TextbooksBean> getDownloadingBooks() {
        return AudioCache.getInstance().getDownloadingBooks();
    }

    /**
     * Reports an update when either the modify time or the version is strictly newer than the
     * cached one; for example, cached 100/3 against new 100/4 gives true. A null or non-numeric
     * value on either side throws during parsing, which is logged and treated as no update.
     */
    public boolean hasUpdate(BookList.TextbooksBean bookList) {
      
        try {
            long savedTime = Long.parseLong(AudioCache.getInstance().getModifyTime(bookList.book_id));
            int savedVersion = Integer.parseInt(AudioCache.getInstance().getVersion(bookList.book_id));
            long newTime = Long.parseLong(bookList.modify_time);
            int newVersion = Integer.parseInt(bookList.getVersion());
            return newTime > savedTime || newVersion > savedVersion;
        } catch (Exception e) {
            Logger.info("PRDownloaderManager", "检测书本更新报错" + bookList.book_id);
            return false;
        }
    }

    public void init(Context context) {
        this.context = context;
        DownloadEngine.getInstance().init(context,null);
    }


    /**
     * The files on disk are checked first; when they are gone, the stale cache entry is removed so
     * it cannot report a book as downloaded without its files.
     */
    public boolean isDownloaded(BookList.TextbooksBean textbooksBean) {
        if (BookFileUtils.hasBookFiles(textbooksBean)) {
            return AudioCache.getInstance().isDownloaded(textbooksBean.book_id);
        } else {
            AudioCache.getInstance().removeBook(textbooksBean.book_id);
            return false;
        }
    }
    
    /**
     * Logs the analytics event, stores state 1 and notifies listeners before the engine is asked
     * to pause.
     */
    public void pauseDownloadOfBookID(String bookID) {
        Analytics.onEvent("dd100010", bookID);
        AudioCache.getInstance().updateState(bookID, 1);
        Logger.info("PRDownloaderManager", "onWait");
        EventBus.getDefault().post(new PRDownloadInfo(bookID, 0, 1, "暂停下载", null));
        DownloadEngine.getInstance().pause(bookID);
    }

    /**
     * Starts the transfer keyed by book_id, so pause, resume and cancel above must use that same
     * id.
     */
    final void downloadWithCallback(BookList.TextbooksBean book, String url) {
        DownloadEngine.getInstance().download(book.book_id,url,new BookDownloadCallback(this,book));
    }
}
