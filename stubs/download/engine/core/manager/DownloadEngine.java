/* Stand-in for the reader framework's book download engine: downloads by id through the framework downloader
   into the folder given at init (or the app's download folder). */
package download.engine.core.manager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.velvalix.frame.download.DownloadManger;
import com.velvalix.frame.download.callback.DownloadCallback;
import com.velvalix.frame.download.data.DownloadData;

import java.io.File;

public final class DownloadEngine {

    private static final DownloadEngine INSTANCE = new DownloadEngine();

    private volatile Context context;
    private volatile String downloadDir;

    private DownloadEngine() {
    }

    public static DownloadEngine getInstance() {
        return INSTANCE;
    }

    /**
     * @param downloadDir folder for downloads; null uses the app's external files "download" folder
     */
    public void init(Context context, String downloadDir) {
        this.context = context != null ? context.getApplicationContext() : null;
        this.downloadDir = downloadDir;
    }

    /** Downloads url as "id + extension of the url" into the download folder. */
    public void download(String id, String url, DownloadCallback callback) {
        DownloadData data = new DownloadData();
        data.setId(id);
        data.setUrl(url);
        data.setPath(dir());
        data.setName(id + extension(url));
        manager().start(data, callback);
    }

    public void pause(String id) {
        manager().pause(id);
    }

    /** False when the id has no download to continue. */
    public boolean resume(String id) {
        return manager().resume(id);
    }

    public void cancel(String id) {
        DownloadManger m = manager();
        m.cancel(id);
        m.destroy(id);
    }

    private DownloadManger manager() {
        return DownloadManger.getInstance(context);
    }

    private String dir() {
        if (!TextUtils.isEmpty(downloadDir)) {
            return downloadDir;
        }
        Context c = context;
        if (c == null) {
            return new File(System.getProperty("java.io.tmpdir"), "download").getPath();
        }
        File external = c.getExternalFilesDir("download");
        return external != null ? external.getPath() : new File(c.getFilesDir(), "download").getPath();
    }

    private static String extension(String url) {
        String last = url != null ? Uri.parse(url).getLastPathSegment() : null;
        if (last == null) {
            return "";
        }
        int dot = last.lastIndexOf('.');
        return dot >= 0 ? last.substring(dot) : "";
    }
}
