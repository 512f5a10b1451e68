/* Stand-in for the reader framework's download listener (download and unzip events per download id). */
package lib.download.engine.core;

public interface DownloadListener {

    void onWait(String id);

    void onStart(String id, long start, long totalLen, float progress);

    void onProgress(String id, float progress, String speed);

    void onFinish(String id);

    void onError(String id, String msg);

    /** Return true to handle the archive yourself instead of unpacking it. */
    boolean canInterceptZip(String path, String md5, String folder);

    void onUnzipStart(String id);

    void onUnzipFinish(String id);
}
