/* Stand-in for iFlytek MSC's SpeechEvaluator. The native speech engine (libmsc) is not linked in, so evaluation
 * cannot run: startEvaluating() reports a SpeechError to the listener on the main thread. Parameters are kept. */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SpeechEvaluator {

    private static final String TAG = "SpeechEvaluator";
    /** The vendor's "component not installed" error code. */
    private static final int ERROR_ENGINE_NOT_AVAILABLE = 21001;

    private final Map<String, String> params = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SpeechEvaluator() {
    }

    /**
     * Always posts ERROR_ENGINE_NOT_AVAILABLE to onInit on the main thread, where the real SDK
     * reports 0 once its engine is ready.
     */
    public static SpeechEvaluator createEvaluator(Context context, final InitListener listener) {
        SpeechEvaluator evaluator = new SpeechEvaluator();
        if (listener != null) {
            evaluator.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ERROR_ENGINE_NOT_AVAILABLE);
                }
            });
        }
        return evaluator;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startEvaluating(String text, String params, final EvaluatorListener listener) {
        Log.w(TAG, "speech evaluation engine not available; language=" + this.params.get("language"));
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new SpeechError(ERROR_ENGINE_NOT_AVAILABLE, "speech evaluation engine not available"));
                }
            });
        }
        return ERROR_ENGINE_NOT_AVAILABLE;
    }

    public boolean isEvaluating() {
        return false;
    }

    /**
     * Does nothing here; the real SDK stops recording and then delivers the final result.
     */
    public void stopEvaluating() {
    }

    public void cancel() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    public boolean destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        params.clear();
        return true;
    }
}
