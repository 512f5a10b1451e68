/*
 * Exposes the native library's entry points as static native methods for recognition, audio input,
 * SDK setup and logging, plus integer flags 1 to 6 for playback observer events.
 */
package com.ximalaya.xiaoya;

import androidx.annotation.Keep;

@Keep
public class NativeFuncManager {

    public static final int OBSERVER_FLAG_ON_PLAYBACK_STARTED = 1;
    public static final int OBSERVER_FLAG_ON_PLAYBACK_FINISHED = 2;
    public static final int OBSERVER_FLAG_ON_PLAYBACK_STOPPED = 3;
    public static final int OBSERVER_FLAG_ON_PLAYBACK_PAUSED = 4;
    public static final int OBSERVER_FLAG_ON_PLAYBACK_RESUMED = 5;
    public static final int OBSERVER_FLAG_ON_PLAYBACK_ERROR = 6;

    static {
        // Runs when the class is first used, before any native method can be called; without it,
        // native calls fail to link.
        System.loadLibrary("native-lib");
    }

    private static NativeFuncManager instance = new NativeFuncManager();

    public static NativeFuncManager getInstance() {
        return instance;
    }


    static native void startRecognize();

    static native void stopRecognize();

    static native void write(byte[][] avsInputBufArray,
                             byte[][] speexInputBufArray);

    static native int initSdk(String deviceId, String uid, String serviceId);

    static native void setLogcatEnabled(boolean logcatEnabled);

    static native void initNativeLogger(String packageName, long maxLogSize);

    public static native void writeLogToSDK(String logContent);


}
