/*
 * Keeps the download record of each book, keyed by book id, and mirrors it to books.json in the
 * configured download folder. Every synchronized method reaches load() before touching the map,
 * and load reads the file only when the folder differs from the last one loaded; mutators then
 * call save(), which rewrites the whole file. With no folder set, records live only in memory. The
 * finished/downloading filters compare download_state with PRDownloadInfo.STATE_FINISH.
 */
package com.velvalix.frame.diandu.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvalix.frame.diandu.bean.BookList;
import com.velvalix.frame.diandu.bean.PRDownloadInfo;
import com.velvalix.frame.diandu.config.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 书籍下载记录：每本书的信息与下载状态。记录保存在下载目录下的 books.json 中，
 * 下载目录未设置时只保存在内存里。
 */
public class AudioCache {

    private static final String FILE_NAME = "books.json";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile AudioCache instance;

    /**
     * Insertion order is kept, so lists come out in first-put order; putting an id again keeps its
     * original place.
     */
    private final Map<String, BookList.TextbooksBean> books = new LinkedHashMap<>();
    /**
     * Folder whose file was last merged in; null until load runs with a non-empty folder.
     */
    private String loadedDir;

    private AudioCache() {
    }

    public static AudioCache getInstance() {
        if (instance == null) {
            synchronized (AudioCache.class) {
                if (instance == null) {
                    instance = new AudioCache();
                }
            }
        }
        return instance;
    }

    /**
     * 保存书籍信息，书的 download_state 即下载状态
     */
    public synchronized void putBook(BookList.TextbooksBean book, int state) {
        // Merging the saved records first matters: save writes only the map, so putting into an
        // unloaded map would rewrite books.json with this book alone.
        load();
        // The caller's bean itself is changed and stored, so that object shows the new state too.
        book.download_state = state;
        books.put(book.book_id, book);
        save();
    }

    public synchronized void updateState(String bookId, int state) {
        load();
        BookList.TextbooksBean book = books.get(bookId);
        if (book != null) {
            book.download_state = state;
            save();
        }
    }

    public synchronized void removeBook(String bookId) {
        load();
        // An unknown id changes nothing, so the file is not rewritten.
        if (books.remove(bookId) != null) {
            save();
        }
    }

    public synchronized BookList.TextbooksBean getBook(String bookId) {
        load();
        return books.get(bookId);
    }

    /**
     * 没有记录的书返回 0
     */
    public synchronized int getState(String bookId) {
        load();
        BookList.TextbooksBean book = books.get(bookId);
        // An id that was never put returns 0.
        return book == null ? 0 : book.download_state;
    }

    public synchronized boolean isDownloaded(String bookId) {
        return getState(bookId) == PRDownloadInfo.STATE_FINISH;
    }

    public synchronized String getModifyTime(String bookId) {
        // getBook is synchronized on the same monitor; Java locks are reentrant, so the nested
        // call does not block.
        BookList.TextbooksBean book = getBook(bookId);
        return book == null ? null : book.modify_time;
    }

    public synchronized String getVersion(String bookId) {
        BookList.TextbooksBean book = getBook(bookId);
        return book == null ? null : book.version;
    }

    public synchronized List<String> getDownloadedBookIds() {
        List<String> ids = new ArrayList<>();
        for (BookList.TextbooksBean book : getDownloadedBooks()) {
            ids.add(book.book_id);
        }
        return ids;
    }

    public synchronized List<BookList.TextbooksBean> getDownloadedBooks() {
        load();
        List<BookList.TextbooksBean> list = new ArrayList<>();
        for (BookList.TextbooksBean book : books.values()) {
            if (book.download_state == PRDownloadInfo.STATE_FINISH) {
                list.add(book);
            }
        }
        return list;
    }

    public synchronized List<BookList.TextbooksBean> getDownloadingBooks() {
        load();
        List<BookList.TextbooksBean> list = new ArrayList<>();
        for (BookList.TextbooksBean book : books.values()) {
            // Everything not finished lands here, so together with getDownloadedBooks each record
            // appears in exactly one list.
            if (book.download_state != PRDownloadInfo.STATE_FINISH) {
                list.add(book);
            }
        }
        return list;
    }

    /**
     * 下载目录变化(或首次设置)时从该目录的记录文件读入
     */
    private void load() {
        String dir = AppConfig.getBasePath();
        // Reads happen once per folder change: with folders A then B then A again, A's file is
        // read a second time because only the last folder is remembered.
        if (TextUtils.isEmpty(dir) || dir.equals(loadedDir)) {
            return;
        }
        // Recorded before the existence check, so a folder without a file is not probed again on
        // every call.
        loadedDir = dir;
        File file = new File(dir, FILE_NAME);
        if (!file.exists()) {
            return;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            // The TypeToken gives Gson the generic map type; a plain Map.class would not yield
            // TextbooksBean values.
            Map<String, BookList.TextbooksBean> saved = new Gson().fromJson(reader,
                    new TypeToken<LinkedHashMap<String, BookList.TextbooksBean>>() {
                    }.getType());
            if (saved != null) {
                for (Map.Entry<String, BookList.TextbooksBean> entry : saved.entrySet()) {
                    // Entries already in memory, including ones taken from an earlier folder, win
                    // over the file's entries with the same id.
                    if (!books.containsKey(entry.getKey())) {
                        books.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        } catch (Exception e) {
            // A failed read is only logged; loadedDir stays set, so the file is not retried until
            // the folder changes.
            e.printStackTrace();
        }
    }

    private void save() {
        String dir = AppConfig.getBasePath();
        if (TextUtils.isEmpty(dir)) {
            return;
        }
        File folder = new File(dir);
        // When the folder cannot be created, nothing is written and no error is reported.
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        // FileOutputStream truncates the file, so each save replaces books.json with the full
        // current map.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(folder, FILE_NAME)), "UTF-8")) {
            new Gson().toJson(books, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
