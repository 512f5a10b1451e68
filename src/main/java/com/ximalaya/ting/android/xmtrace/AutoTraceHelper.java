package com.ximalaya.ting.android.xmtrace;

import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import com.ximalaya.ting.android.xmtrace.model.PageInfo;

/**
 * Attaches business data to views so that automatic click and exposure tracing can report it.
 * Views are held weakly; the data lives as long as its view.
 */
public class AutoTraceHelper {

    private static final Map<View, Map<String, Object>> boundData = new WeakHashMap<>();

    private static final Map<View, PageInfo> boundPages = new WeakHashMap<>();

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

    /**
     * Binds the page to the page's root view; a null page removes the binding. A null view is
     * ignored.
     */
    public static void bindPageInfo(View view, PageInfo pageInfo) {
        if (view == null) {
            return;
        }
        synchronized (boundPages) {
            if (pageInfo == null) {
                boundPages.remove(view);
            } else {
                boundPages.put(view, pageInfo);
            }
        }
    }

    /**
     * The page bound to the view, or null.
     */
    public static PageInfo getPageInfo(View view) {
        if (view == null) {
            return null;
        }
        synchronized (boundPages) {
            return boundPages.get(view);
        }
    }
}
