/* Stand-in for the reader framework's download engine registry: holds the app context and drops finished tasks
   from the framework downloader. */
package lib.download.engine.core;

import android.content.Context;

import com.velvalix.frame.download.DownloadManger;

public final class DownloadEngine {

    private static final DownloadEngine INSTANCE = new DownloadEngine();

    private volatile Context context;

    private DownloadEngine() {
    }

    public static DownloadEngine getInstance() {
        return INSTANCE;
    }

    /** Sets the context the engine hands to downloaders. */
    public void init(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    public Context getContext() {
        return context;
    }

    /** Forgets the task's download entry, stopping it if it still runs. */
    public void removeTask(String id) {
        DownloadManger.getInstance(context).destroy(id);
    }
}
