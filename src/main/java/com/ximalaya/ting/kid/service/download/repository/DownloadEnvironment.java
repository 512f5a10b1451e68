/*
 * Gives the download manager its environment: the storage directory, the local path for each
 * task's file, network availability, and the HTTP connection that fetches a task. Request URLs
 * pass through the optional UrlTransformer when a connection opens, but file names come from the
 * untransformed URL, so a rewritten URL keeps the same file. The onStart and onComplete hooks do
 * nothing.
 */
package com.ximalaya.ting.kid.service.download.repository;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.ximalaya.download.android.DownloadTask;
import com.ximalaya.download.android.DownloadTaskEnvironment;
import com.ximalaya.ting.kid.baseutils.UrlTransformer;
import com.ximalaya.ting.kid.baseutils.UrlUtils;
import com.ximalaya.ting.kid.baseutils.network.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class DownloadEnvironment
        implements DownloadTaskEnvironment {

    private Context context;
    private UrlTransformer urlTransformer;

    public DownloadEnvironment(Context context, UrlTransformer transformer) {
        this.context = context;
        this.urlTransformer = transformer;
    }

    @Override
    public String getDownloadDir() {
        // Uses the download folder on the first external files dir; if none is reported, it falls
        // back to a download folder under internal files.
        File[] dirs = ContextCompat.getExternalFilesDirs(context, "download");
        if (dirs == null || dirs.length == 0 || dirs[0] == null) {
            return context.getFilesDir().getPath() + File.separator + "download";
        }
        return dirs[0].getPath();
    }

    @Override
    public String getFilePath(String downloadFolder, DownloadTask task) {
        String url = task.getDownloadUrl();
        // Query and fragment are cut off so the extension comes from the path only; e.g.
        // "x/a.mp3?t=1" gives "x/a.mp3".
        String path = url.split("[?#]", 2)[0];
        int dotPos = path.lastIndexOf(".");
        if (dotPos < path.lastIndexOf("/"))
            dotPos = -1;
        StringBuilder filename = new StringBuilder();
        // The name is a hash of the untransformed URL plus the extension of its last path
        // segment, e.g. ".../a.mp3" gives "<hash>.mp3", so one URL always maps to one file.
        filename.append(UrlUtils.hashUrl(url));
        if (dotPos != -1)
            filename.append(path.substring(dotPos));
        return new File(downloadFolder, filename.toString()).getAbsolutePath();
    }

    @Override
    public void onStart(DownloadTask task) {

    }

    @Override
    public void onComplete(DownloadTask task) {

    }

    @Override
    public boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(context);
    }

    @Override
    public HttpURLConnection openConnection(DownloadTask task, Map<String, String> headers) throws IOException {
        // Any failure while building the URL, including one from the transformer, is printed and
        // null is returned instead of throwing.
        URL url;
        try {
            String requestUrl = task.getDownloadUrl();
            if (urlTransformer != null)
                requestUrl = urlTransformer.transform(requestUrl);
            url = new URL(requestUrl);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Headers supplied by the manager are copied on as request properties.
        for (Map.Entry<String, String> entry : headers.entrySet())
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        // Connecting and reading each time out after 10 seconds.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection;
    }
}
