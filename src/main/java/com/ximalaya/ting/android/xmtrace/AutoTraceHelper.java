package com.ximalaya.ting.android.xmtrace;

import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Attaches business data to views so that automatic click and exposure tracing can report it.
 * Views are held weakly; the data lives as long as its view.
 */
public class AutoTraceHelper {

    private static final Map<View, Map<String, Object>> boundData = new WeakHashMap<>();

    /**
     * Binds data to view under the given module type; a later call with the same module type
     * replaces it. A null view is ignored.
     */
    public static void bindData(View view, String moduleType, Object data) {
        if (view == null) {
            return;
        }
        synchronized (boundData) {
            Map<String, Object> byModule = boundData.get(view);
            if (byModule == null) {
                byModule = new HashMap<>();
                boundData.put(view, byModule);
            }
            byModule.put(moduleType, data);
        }
    }
}
