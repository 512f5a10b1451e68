/* Stand-in for the reader framework's download settings (default download folder). */
package lib.download.engine.core;

import android.content.Context;

import java.io.File;

public final class DownloadSettings {

    private static final DownloadSettings INSTANCE = new DownloadSettings();

    private DownloadSettings() {
    }

    public static DownloadSettings getInstance() {
        return INSTANCE;
    }

    /** The app's external files "download" folder, else its internal one; the temp folder without a context. */
    public String getDefaultDirPath() {
        Context context = DownloadEngine.getInstance().getContext();
        if (context == null) {
            return new File(System.getProperty("java.io.tmpdir"), "download").getPath();
        }
        File external = context.getExternalFilesDir("download");
        if (external != null) {
            return external.getPath();
        }
        return new File(context.getFilesDir(), "download").getPath();
    }
}
