/*
 * Keeps a singleton rolling window of recent pageview UploadEvents and writes each recorded one to
 * the trace debug log.
 */
package com.ximalaya.ting.android.xmtrace.page;

import com.ximalaya.ting.android.xmtrace.TraceConfigManager;
import com.ximalaya.ting.android.xmtrace.model.UploadEvent;
import com.ximalaya.ting.android.xmtrace.util.BoundedQueue;

/**
 * 记录最近的 pageview 事件, 只保留最近的 10 条
 */
public class PageViewRecorder {

    /**
     * Holds 10; recording an eleventh event drops the oldest.
     */
    private final BoundedQueue<UploadEvent> pageViews = new BoundedQueue<>(10);

    public static PageViewRecorder getInstance() {
        return Holder.INSTANCE;
    }

    private PageViewRecorder() {
    }

    public void record(UploadEvent event) {
        // Null events are neither stored nor logged.
        if (event == null) {
            return;
        }
        pageViews.add(event);
        TraceConfigManager.getInstance().debugLog("pageview " + event.metaId + " " + event.props);
    }

    private static class Holder {
        private static final PageViewRecorder INSTANCE = new PageViewRecorder();
    }
}
