/*
 * Builds paths for dictation cache files in the app's cache directory and parses a stored JSON
 * array back into result items with Gson.
 */
package com.velvalix.frame.diandu.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvalix.frame.diandu.webview.bean.ListenWorldResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

/**
 * 听写缓存文件
 */
public class FileUtils {

    /**
     * Only builds the path; the file is neither created nor checked for existence.
     */
    public static File getCacheFile(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }

    /**
     * The results stored in file as a JSON list; null for an empty file.
     */
    public static List<ListenWorldResult.TestListBean> readResults(File file) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            // The anonymous TypeToken subclass captures the full generic List type, so Gson builds
            // TestListBean elements instead of untyped maps.
            return new Gson().fromJson(reader, new TypeToken<List<ListenWorldResult.TestListBean>>() {
            }.getType());
        }
    }
}
