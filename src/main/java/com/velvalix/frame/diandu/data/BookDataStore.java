package com.velvalix.frame.diandu.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvalix.frame.diandu.bean.Catalog;
import com.velvalix.frame.diandu.config.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.List;

/**
 * Book data kept on the device: the catalog saved as "<bookId>_catalog.json" in the download
 * folder when it was loaded online, so downloaded books open their catalog offline.
 */
public class BookDataStore {

    private final List<Catalog> catalogList;

    private BookDataStore(List<Catalog> catalogList) {
        this.catalogList = catalogList;
    }

    public List<Catalog> getCatalogList() {
        return catalogList;
    }

    private static File catalogFile(String bookId) {
        String dir = AppConfig.getBasePath();
        return TextUtils.isEmpty(dir) || TextUtils.isEmpty(bookId) ? null : new File(dir, bookId + "_catalog.json");
    }

    /**
     * The saved data of the book; the catalog list is null when none was saved.
     */
    public static BookDataStore load(String bookId) {
        File file = catalogFile(bookId);
        List<Catalog> catalogs = null;
        if (file != null && file.exists()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                catalogs = new Gson().fromJson(reader, new TypeToken<List<Catalog>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new BookDataStore(catalogs);
    }

    public static void saveCatalog(String bookId, List<Catalog> catalogs) {
        File file = catalogFile(bookId);
        if (file == null || catalogs == null) {
            return;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return;
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            new Gson().toJson(catalogs, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
