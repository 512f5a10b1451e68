/* Stand-in for the in-house native audio processor's global setup (FFmpeg registration, native log settings).
   No native library here: the calls only record the settings. */
package com.ximalaya.mediaprocessor;

import android.util.Log;

public class GlobalSet {

    private static volatile int logMode;
    private static volatile int logLevel;

    private GlobalSet() {
    }

    public static void RegisterFFmpeg() {
        Log.i("GlobalSet", "no native codec library in this build; audio processing passes PCM through");
    }

    public static void GSetLogMode(int mode) {
        logMode = mode;
    }

    public static void GSetLogLevel(int level) {
        logLevel = level;
    }
}
