package media.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Cache location and url helpers of the player.
 */
public class PlayerUtils {

    /**
     * Root of the player caches: "player" under the external cache directory, or under the
     * internal one when there is no external storage.
     */
    public static File getCacheDir(Context context) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        return new File(base, "player");
    }

    public static String getCachePath(Context context) {
        return getCacheDir(context).getAbsolutePath();
    }

    /**
     * RTMP urls and HLS playlists (".m3u8", query ignored) are live streams.
     */
    public static boolean isLiveStream(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if ("rtmp".equalsIgnoreCase(uri.getScheme())) {
            return true;
        }
        String path = uri.getPath();
        return path != null && path.toLowerCase().endsWith(".m3u8");
    }
}
