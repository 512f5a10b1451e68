/* Stand-in for the game engine's JavaScript bridge (org.vallefen.lib). There is no script engine: a
 * script sent to the game side is logged and kept, so a test can read what the app sent. */
package org.vallefen.lib;

import android.util.Log;

public class VallefenJavascriptJavaBridge {

    private static final String TAG = "VallefenJsBridge";

    private static volatile String sLastScript = null;

    public static int evalString(String value) {
        Log.i(TAG, "evalString: " + value);
        sLastScript = value;
        return 0;
    }

    /** The last script passed to evalString, or null. */
    public static String getLastScript() {
        return sLastScript;
    }
}
