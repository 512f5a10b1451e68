/* Stand-in for Umeng analytics' MobclickAgent: keeps the open pages and session start and logs page and session
 * durations locally instead of reporting them. */
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

    public enum PageMode {
        MANUAL
    }

    private static final String TAG = "MobclickAgent";

    private static final Map<String, Long> openPages = new HashMap<>();
    private static long sessionStart;
    private static PageMode pageMode;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
        Log.d(TAG, "page collection mode " + mode);
    }

    public static synchronized void onPageStart(String page) {
        if (page == null) {
            return;
        }
        openPages.put(page, SystemClock.elapsedRealtime());
        Log.d(TAG, "onPageStart " + page);
    }

    public static synchronized void onPageEnd(String page) {
        Long start = page == null ? null : openPages.remove(page);
        if (start == null) {
            Log.d(TAG, "onPageEnd " + page + " without onPageStart");
            return;
        }
        Log.d(TAG, "onPageEnd " + page + " after " + (SystemClock.elapsedRealtime() - start) + " ms");
    }

    public static synchronized void onResume(Context context) {
        sessionStart = SystemClock.elapsedRealtime();
        Log.d(TAG, "onResume " + context.getClass().getSimpleName() + " (mode " + pageMode + ")");
    }

    public static synchronized void onPause(Context context) {
        long duration = sessionStart == 0 ? 0 : SystemClock.elapsedRealtime() - sessionStart;
        sessionStart = 0;
        Log.d(TAG, "onPause " + context.getClass().getSimpleName() + " after " + duration + " ms");
    }

    /**
     * The real MobclickAgent saves its pending statistics here before the process is killed; this
     * stub has nothing to save, so it only logs the pages still open and forgets them and the
     * session start.
     */
    public static synchronized void onKillProcess(Context context) {
        Log.d(TAG, "onKillProcess; open pages " + openPages.keySet());
        openPages.clear();
        sessionStart = 0;
    }
}
