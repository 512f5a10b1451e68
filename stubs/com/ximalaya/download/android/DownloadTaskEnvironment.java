/* Stand-in for the in-house download library's environment hook: storage paths, network check and HTTP connections supplied by the app. */
package com.ximalaya.download.android;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

public interface DownloadTaskEnvironment {

    /** Folder new downloads go to. */
    String getDownloadDir();

    /** Full file path for the task inside downloadFolder. */
    String getFilePath(String downloadFolder, DownloadTask task);

    void onStart(DownloadTask task);

    void onComplete(DownloadTask task);

    boolean isNetworkAvailable();

    /**
     * Opens (without connecting) the connection for the task, with the given request headers
     * set. May return null when the URL cannot be used.
     */
    HttpURLConnection openConnection(DownloadTask task, Map<String, String> headers) throws IOException;
}
