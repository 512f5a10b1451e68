/* Stand-in for the in-house storage SDK's cache folder helper. */
package sdk.storage.cache.disk;

import android.content.Context;

import java.io.File;

public final class CacheDirUtils {

    private CacheDirUtils() {
    }

    /** The app's external cache folder, or its internal one when external storage is unavailable. */
    public static String getCacheDirPath(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }
}
