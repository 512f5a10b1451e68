/*
 * Keeps a static flag marking a paused window, using a main-looper Handler to clear it 300 ms
 * after a resume. trackView resets the page tracker's current trace ids for a non-empty module and
 * a non-null view.
 */
package com.ximalaya.ting.android.xmtrace;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ximalaya.ting.android.xmtrace.page.PageTracker;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TraceHelper {

    private static final int STOP_MESSAGE_DELAY = 300;
    private static Handler delayHandler;
    private static boolean activityStopped;

    private static final Map<String, String> hostPages = new ConcurrentHashMap<>();
    private static final Gson gson = new GsonBuilder().create();
    private static final Map<String, Map<String, Object>> pageDataMap = new ConcurrentHashMap<>();
    private static final Map<String, Object> extraDataMap = new ConcurrentHashMap<>();

    public static void onPause(Intent intent) {
        activityStopped = true;

        // Cancels any pending clear, so a pause within 300 ms of a resume keeps activityStopped
        // true.
        if (delayHandler != null) {
            delayHandler.removeMessages(1);
        }
    }

    public static void onResumeDelayed(Intent intent) {
        // A clear is scheduled only after a preceding onPause; otherwise nothing happens.
        if (!activityStopped) {
            return;
        }

        // The handler is created on first use and bound to the main looper, so the flag is cleared
        // on the main thread.
        if (delayHandler == null) {
            delayHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    if (msg.what == 1) {
                        activityStopped = false;
                    }
                }
            };
        }

        delayHandler.sendEmptyMessageDelayed(1, STOP_MESSAGE_DELAY);
    }

    public static void trackView(String eventModule, View view) {
        if (TextUtils.isEmpty(eventModule) || view == null) {
            return;
        }

        PageTracker.getInstance().clearCurrentTraceIds();
    }

}
