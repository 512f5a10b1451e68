/*
 * Reports where a page was opened from. It reads the URI's page_from parameter, its path, and an
 * id parameter whose name depends on the path. These are sent as a LINK_PAGE_FROM trace event with
 * an empty material id and also written to the debug log.
 */
package com.ximalaya.ting.kid.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.utils.JaltalorLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面来源打点
 */
public class TraceUriHelper {
    /**
     * Maps a URI path, including its leading slash, to the query parameter that carries that
     * page's id. Paths that are not listed have no id parameter.
     */
    public static final Map<String, String> PAGE_PARAM_KEYS;

    static {
        PAGE_PARAM_KEYS = new HashMap<>();

        PAGE_PARAM_KEYS.put("/show_play_page", "albumId");
        PAGE_PARAM_KEYS.put("/picbook_play", "albumId");
        PAGE_PARAM_KEYS.put("/album_subject_xy", "subjectId");
        PAGE_PARAM_KEYS.put("/category_subject_xy", "categoryId");
        PAGE_PARAM_KEYS.put("/category_subject_pic_book", "categoryId");
        PAGE_PARAM_KEYS.put("/channel_xy", "channelId");
        PAGE_PARAM_KEYS.put("/textbook_category_xy", "categoryId");
        PAGE_PARAM_KEYS.put("/record_page", "albumId");
        PAGE_PARAM_KEYS.put("/album_detail", "albumId");
        PAGE_PARAM_KEYS.put("/example_detail", "albumId");
        PAGE_PARAM_KEYS.put("/picbook_detail", "albumId");
    }

    /**
     * Returns an empty string rather than null for an unknown path.
     */
    public static String getParamKey(String pagePath) {
        String key = PAGE_PARAM_KEYS.get(pagePath);
        return TextUtils.isEmpty(key) ? "" : key;
    }

    /**
     * 上报page_from参数
     */
    public static void tracePageFrom(Uri pageUri) {
        // Opaque URIs such as mailto: support no query parameter lookup on Android, so they are
        // skipped before any reading.
        if (pageUri == null || !pageUri.isHierarchical()) {
            return;
        }

        String linkFrom = pageUri.getQueryParameter("page_from");
        String materialId = "";
        String pagePath = pageUri.getPath();
        // The lookup uses the path with its slash, matching the map keys, before the slash is
        // stripped below.
        String param = getParamKey(pagePath);
        String paramId = pageUri.getQueryParameter(param);
        // Example: /album_detail?albumId=12&page_from=home reports origin home, extValue
        // album_detail and extVal2 12. A null path or a bare "/" reports an empty extValue.
        if (pagePath != null && pagePath.length() > 1) {
            pagePath = pagePath.substring(1);
        } else {
            pagePath = "";
        }
        TraceReporter.report(TraceEventId.LINK_PAGE_FROM, materialId,
                new Pair<>("origin", linkFrom),
                new Pair<>("extValue", pagePath),
                new Pair<>("extVal2", paramId));
        JaltalorLog.debug("TraceUriHelper", "tracePageFrom " + linkFrom + ", " + pagePath + ", " + paramId);
    }
}
