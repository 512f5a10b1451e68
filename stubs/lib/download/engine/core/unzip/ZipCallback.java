/* Stand-in for the reader framework's unzip callback. */
package lib.download.engine.core.unzip;

public interface ZipCallback {

    /** Called before unpacking (on the worker thread); return true to handle the archive yourself. */
    boolean canInterceptZip(String path, String md5, String folder);

    void onStart(String id);

    void onProgress(String id, int progress);

    void onFinish(String id);

    void onError(String id, String msg);
}
