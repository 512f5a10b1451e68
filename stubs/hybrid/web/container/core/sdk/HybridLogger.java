/* Stand-in for the in-house hybrid web container's logger: writes to android.util.Log. */
package hybrid.web.container.core.sdk;

import android.util.Log;

/**
 * Logs through android.util.Log under tags prefixed "Hybrid-", sending null messages as "null".
 */
public final class HybridLogger {

    private static final String PREFIX = "Hybrid-";

    private HybridLogger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }

    public static void errorWithCause(String tag, String msg, Throwable cause) {
        Log.e(PREFIX + tag, String.valueOf(msg), cause);
    }
}
