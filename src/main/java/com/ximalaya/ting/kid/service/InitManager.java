package com.ximalaya.ting.kid.service;

import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.kid.TingApplication;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners, on the main thread, that app initialisation has finished. A listener added
 * after that is told at once.
 */
public class InitManager {

    public interface OnInitCompleteListener {
        void onInitComplete();
    }

    private static final InitManager INSTANCE = new InitManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<OnInitCompleteListener> listeners = new CopyOnWriteArrayList<>();

    private InitManager() {
    }

    public static InitManager getInstance() {
        return INSTANCE;
    }

    /**
     * The completion state is read from TingApplication.isInitialized() when the listener is added.
     */
    public void addListener(OnInitCompleteListener listener) {
        listeners.add(listener);
        if (TingApplication.getInstance().isInitialized()) {
            mainHandler.post(() -> {
                if (listeners.contains(listener)) {
                    listener.onInitComplete();
                }
            });
        }
    }

    public void removeListener(OnInitCompleteListener listener) {
        listeners.remove(listener);
    }
}
