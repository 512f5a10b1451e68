/* Stand-in for the framework downloader's per-download callback. Calls arrive on the main thread. */
package com.velvalix.frame.download.callback;

import java.io.File;

public interface DownloadCallback {

    void onWait();

    /**
     * @param start    bytes already on disk when the transfer began
     * @param totalLen file size, or -1 when the server does not tell
     * @param progress percent done, 0..100
     */
    void onStart(long start, long totalLen, float progress);

    /**
     * @param run      bytes of the file downloaded so far
     * @param speed    e.g. "512KB/s"
     */
    void onProgress(long run, long totalLen, float progress, String speed);

    void onPause();

    void onCancel();

    void onFinish(File file);

    void onError(String error);
}
