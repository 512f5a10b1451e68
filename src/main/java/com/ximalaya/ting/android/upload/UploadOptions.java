/*
 * Bundles the options for one upload: custom headers, a cancellation check and a wait strategy
 * used when the network drops. Null arguments get defaults: an empty header map, a check that
 * never cancels, and a wait that polls connectivity for a short while.
 */
package com.ximalaya.ting.android.upload;

import android.os.Looper;

import com.ximalaya.ting.android.upload.callback.ActionListener;
import com.ximalaya.ting.android.upload.callback.ProgressListener;
import com.ximalaya.ting.android.upload.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public final class UploadOptions {
    public final Map<String, String> headers;
    public final CancelCheck cancelSignal;
    public final ActionListener waitStrategy;

    public UploadOptions(Map<String, String> headers, String mime, boolean checkCrc,
                         ProgressListener progress, CancelCheck cancel) {
        // A null wait strategy makes the full constructor install the default polling wait.
        this(headers, mime, checkCrc, progress, cancel, null);
    }

    public static UploadOptions createDefault() {
        return new UploadOptions(null, null, false, null, null);
    }

    /**
     * Keeps only entries whose key starts with "x:" and whose value is non-empty:
     * {"x:a":"1","Auth":"t","x:b":""} becomes {"x:a":"1"}, and null gives an empty map.
     */
    private static Map<String, String> filterXHeaders(Map<String, String> headers) {
        Map<String, String> filtered = new HashMap<>();
        if (headers == null) {
            return filtered;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith("x:") && entry.getValue() != null && !entry.getValue().equals("")) {
                filtered.put(entry.getKey(), entry.getValue());
            }
        }
        return filtered;
    }

    /**
     * A null or empty mime falls back to "application/octet-stream".
     */
    private static String contentTypeOrDefault(String mime) {
        if (mime == null || mime.equals("")) {
            return "application/octet-stream";
        }
        return mime;
    }

    public UploadOptions(Map<String, String> headers, String mime, boolean checkCrc,
                         ProgressListener progress, CancelCheck cancel, ActionListener waitStrategy) {
        this.headers = filterXHeaders(headers);
        contentTypeOrDefault(mime);
        this.cancelSignal = cancel != null ? cancel : new CancelCheck() {
            @Override
            public boolean isCancelled() {
                return false;
            }
        };
        this.waitStrategy = waitStrategy != null ? waitStrategy : new ActionListener() {
            @Override
            public void onDone() {
                // Returns at once on the main thread, so the UI thread is never put to sleep.
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    return;
                }
                // Polls up to six times, 500 ms apart, for about three seconds, and returns once
                // the network is back; after that it returns anyway and the caller checks again.
                final int maxRetryCount = 6;
                for (int idx = 0; idx < maxRetryCount; idx++) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        // An interrupt is only logged, and polling carries on.
                        e1.printStackTrace();
                    }
                    if (NetworkUtils.isNetworkAvailable()) {
                        return;
                    }
                }
            }
        };
    }
}
