/*
 * Keeps one shared registry of books by book_id, plus a separate set of the ids that were opened
 * as bought, and fetches a book's catalog over HTTP. putBook must run before getBook, hasBuy or
 * getBookCatalogById can see a book. getBookCatalogById reads the stored catalog_url and parses
 * the JSON list with Gson on the OkHttp callback thread. It saves a parsed list to BookDataStore
 * and then hands the list, or null on failure, to deliver, which posts it to the main looper.
 */
package com.velvalix.frame.diandu;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvalix.frame.common.log.Logger;
import com.velvalix.frame.diandu.bean.BookList;
import com.velvalix.frame.diandu.bean.Catalog;
import com.velvalix.frame.diandu.data.BookDataStore;
import com.velvalix.frame.diandu.http.HttpClients;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Books the host has handed to the reader, and which of them were opened as bought.
 */
public class PRSDKManager {

    public interface CatalogListener {
        /**
         * Called on the main thread; catalogs is null when the catalog could not be loaded.
         */
        void onCatalog(List<Catalog> catalogs);
    }

    private static volatile PRSDKManager instance;

    /**
     * A later putBook with the same id replaces the stored bean; the bought set only grows,
     * because nothing here removes ids from it.
     */
    private final Map<String, BookList.TextbooksBean> books = new ConcurrentHashMap<>();
    private final Set<String> boughtBooks = ConcurrentHashMap.newKeySet();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PRSDKManager() {
    }

    public static PRSDKManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each building one; volatile
        // publishes the finished object.
        if (instance == null) {
            synchronized (PRSDKManager.class) {
                if (instance == null) {
                    instance = new PRSDKManager();
                }
            }
        }
        return instance;
    }

    /**
     * Records the book; bought marks it as bought, false leaves an earlier purchase record alone.
     */
    public void putBook(BookList.TextbooksBean book, boolean bought) {
        // ConcurrentHashMap rejects null keys, so a book without book_id throws here.
        books.put(book.book_id, book);
        if (bought) {
            boughtBooks.add(book.book_id);
        }
    }

    public BookList.TextbooksBean getBook(String bookId) {
        // The null guard is needed because a ConcurrentHashMap lookup throws on a null key; the
        // same applies to hasBuy below.
        return bookId == null ? null : books.get(bookId);
    }

    public boolean hasBuy(String bookId) {
        return bookId != null && boughtBooks.contains(bookId);
    }

    /**
     * Loads the catalog list from the book's catalog_url and saves it in BookDataStore.
     */
    public void getBookCatalogById(final String bookId, final CatalogListener listener) {
        BookList.TextbooksBean book = getBook(bookId);
        // An unknown book or empty url still produces a callback, with null, so the caller is not
        // left waiting.
        if (book == null || TextUtils.isEmpty(book.catalog_url)) {
            Logger.info("PRSDKManager", "no catalog url for " + bookId);
            deliver(listener, null);
            return;
        }
        Request request = new Request.Builder().get().url(book.catalog_url).build();
        HttpClients.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.info("PRSDKManager", "catalog failed " + e.getMessage());
                deliver(listener, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Stays null on a non-2xx status, a missing body or a parse error; Gson also
                // returns null for an empty body.
                List<Catalog> catalogs = null;
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        catalogs = new Gson().fromJson(response.body().string(), new TypeToken<List<Catalog>>() {
                        }.getType());
                    }
                } catch (Exception e) {
                    Logger.info("PRSDKManager", "catalog parse failed " + e.getMessage());
                } finally {
                    // Closing in finally releases the connection on the parse-failure path as
                    // well.
                    response.close();
                }
                // Only a parsed list is stored; failures reach the listener as null without
                // touching BookDataStore.
                if (catalogs != null) {
                    BookDataStore.saveCatalog(bookId, catalogs);
                }
                deliver(listener, catalogs);
            }
        });
    }

    private void deliver(final CatalogListener listener, final List<Catalog> catalogs) {
        // Posting here keeps the main-thread promise of CatalogListener even on the early-return
        // path, which runs on the caller's thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCatalog(catalogs);
            }
        });
    }
}
