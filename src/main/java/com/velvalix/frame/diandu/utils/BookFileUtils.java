/*
 * Finds a downloaded book's files by name in the base download folder: an entry belongs to a book
 * when its name equals the book id or starts with the id and a dot. getBookFiles does this
 * matching, and the public methods check for, delete or search the matches for a PDF. An empty
 * base path or book id yields no files.
 */
package com.velvalix.frame.diandu.utils;

import android.text.TextUtils;

import com.velvalix.frame.diandu.bean.BookList;
import com.velvalix.frame.diandu.config.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 书籍文件：下载的书以书 id 命名(可带扩展名)，存放在下载目录下
 */
public class BookFileUtils {

    public static String getDownloadUrl(BookList.TextbooksBean book) {
        return book.download_url;
    }

    public static boolean hasBookFiles(BookList.TextbooksBean book) {
        // Any matching entry counts, even an empty folder.
        return !getBookFiles(book.book_id).isEmpty();
    }

    /**
     * 删除书的全部文件；没有文件或全部删除成功时返回 true
     */
    public static boolean deleteBookFiles(String bookId) {
        boolean deleted = true;
        for (File file : getBookFiles(bookId)) {
            // &= keeps going after a failure so every file is still tried, but a single failed
            // delete makes the result false.
            deleted &= delete(file);
        }
        return deleted;
    }

    /**
     * The book's PDF among its files (also one level inside an unpacked folder), or null.
     */
    public static File findBookPdf(String bookId) {
        // The first PDF found wins, and listFiles gives no fixed order.
        for (File file : getBookFiles(bookId)) {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        // Case-insensitive, so "Book.PDF" matches; only direct children are
                        // searched, not deeper folders.
                        if (child.isFile() && child.getName().toLowerCase().endsWith(".pdf")) {
                            return child;
                        }
                    }
                }
            } else if (file.getName().toLowerCase().endsWith(".pdf")) {
                return file;
            }
        }
        return null;
    }

    private static List<File> getBookFiles(String bookId) {
        List<File> result = new ArrayList<>();
        String dir = AppConfig.getBasePath();
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(bookId)) {
            return result;
        }
        File[] files = new File(dir).listFiles();
        // listFiles returns null when the folder is missing or cannot be read.
        if (files == null) {
            return result;
        }
        for (File file : files) {
            String name = file.getName();
            // The dot after the id keeps id "12" from matching "123.zip" while still matching
            // "12.pdf" or a folder named "12".
            if (name.equals(bookId) || name.startsWith(bookId + ".")) {
                result.add(file);
            }
        }
        return result;
    }

    private static boolean delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children's results are ignored; a child left behind makes the folder's own
                    // delete fail, and that result is what gets returned.
                    delete(child);
                }
            }
        }
        return file.delete();
    }
}
