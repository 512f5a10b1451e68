package com.velvalix.frame.diandu;

import android.app.Activity;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.galnevex.peplearn.bean.PepBook;
import com.velvalix.frame.common.log.Logger;
import com.velvalix.frame.diandu.activity.PRViewActivity;
import com.velvalix.frame.diandu.bean.BookList;
import com.velvalix.frame.diandu.bean.ThumbnailBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Entry point of the reader for the host app.
 */
public class PRViewManager {

    private static volatile PRViewManager instance;

    private PRViewManager() {
    }

    public static PRViewManager getInstance() {
        if (instance == null) {
            synchronized (PRViewManager.class) {
                if (instance == null) {
                    instance = new PRViewManager();
                }
            }
        }
        return instance;
    }

    /**
     * Opens the book at its first page. isTrial true opens it in trial mode; false opens it in full
     * when the server gave the book as the user's (PepBook.isChecked), recorded with PRSDKManager,
     * which the reader checks again; otherwise in trial mode.
     */
    public void openBook(Activity activity, BookList.TextbooksBean book, boolean isTrial) {
        if (activity == null || book == null) {
            return;
        }
        boolean bought = !isTrial && book instanceof PepBook && ((PepBook) book).isChecked();
        PRSDKManager.getInstance().putBook(book, bought);
        PRViewActivity.start(activity, book, bought, 0);
    }

    /**
     * One preview entry per page of the book file pageSource (a PDF). Pages before titlePages are
     * labelled titlePrefix + their number from 1; the others are numbered from 1 plus titleOffset.
     * An unreadable file gives an empty list.
     */
    public static List<ThumbnailBean> getBookCatalog(String pageSource, int titlePages, String titlePrefix, int titleOffset) {
        List<ThumbnailBean> list = new ArrayList<>();
        int count = getPageCount(pageSource);
        for (int i = 0; i < count; i++) {
            String title;
            if (i < titlePages) {
                title = (titlePrefix == null ? "" : titlePrefix) + (i + 1);
            } else {
                title = String.valueOf(i - titlePages + 1 + titleOffset);
            }
            list.add(new ThumbnailBean(i, title));
        }
        return list;
    }

    private static int getPageCount(String pageSource) {
        if (TextUtils.isEmpty(pageSource) || !new File(pageSource).exists()) {
            return 0;
        }
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(pageSource), ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            return renderer.getPageCount();
        } catch (IOException | RuntimeException e) {
            Logger.info("PRViewManager", "page count failed " + e.getMessage());
            return 0;
        }
    }
}
