/*
 * Describes one book's download state, built either from a book and a state or from a book id with
 * progress, message and file path.
 */
package com.velvalix.frame.diandu.bean;

/**
 * 书籍下载状态，经 EventBus 发给书架等界面
 */
public class PRDownloadInfo {

    /**
     * 下载状态：1 暂停，2 下载中，3 下载完成，4 下载失败，6 准备下载
     */
    public static final int STATE_PAUSE = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_FINISH = 3;
    public static final int STATE_ERROR = 4;
    public static final int STATE_PREPARE = 6;

    public String bookId;
    public BookList.TextbooksBean book;
    public int progress;
    public int state;
    public String message;
    public String filePath;

    /**
     * Reads book for its id, so book must not be null; progress stays 0 and message and path stay
     * null.
     */
    public PRDownloadInfo(BookList.TextbooksBean book, int state) {
        this.book = book;
        this.bookId = book.book_id;
        this.state = state;
    }

    /**
     * Leaves book null, so only bookId identifies the book.
     */
    public PRDownloadInfo(String bookId, int progress, int state, String message, String filePath) {
        this.bookId = bookId;
        this.progress = progress;
        this.state = state;
        this.message = message;
        this.filePath = filePath;
    }
}
