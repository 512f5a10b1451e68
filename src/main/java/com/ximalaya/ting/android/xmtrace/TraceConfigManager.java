package com.ximalaya.ting.android.xmtrace;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.xmtrace.model.PageInfo;
import com.ximalaya.ting.android.xmtrace.model.UploadEvent;
import com.ximalaya.ting.android.xmtrace.page.EventUploader;
import com.ximalaya.ting.android.xmtrace.page.PageTracker;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Process-wide entry of manual tracing. Events built with TraceBuilder are dropped until init has
 * been called; after that each one goes to the configured TraceDelegate (or the EventUploader,
 * see TraceConfig.getLogMode).
 */
public class TraceConfigManager {

    private static final String TAG = "TraceConfigManager";

    private volatile TraceConfig config;
    private Context context;
    private final long sessionId = System.currentTimeMillis();
    private final AtomicLong seq = new AtomicLong();

    public static TraceConfigManager getInstance() {
        return Holder.INSTANCE;
    }

    private TraceConfigManager() {
    }

    public void init(Context context, TraceConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    /**
     * The application context given to init, or null before it.
     */
    public Context getContext() {
        return context;
    }

    /**
     * The config given to init, or null before it.
     */
    public TraceConfig getConfig() {
        return config;
    }

    /**
     * Writes to logcat only when the config has debugging enabled.
     */
    public void debugLog(String log) {
        TraceConfig current = config;
        if (current != null && current.isDebugEnabled()) {
            Log.d(TAG, log);
        }
    }

    /**
     * A page has been shown; logged when debugging is enabled.
     */
    public void onPageShow(PageInfo pageInfo) {
        if (pageInfo == null) {
            return;
        }
        debugLog("page show " + pageInfo.pageName + " " + pageInfo.newPageId);
    }

    /**
     * Drops what is cached for the page: the metaIds bound to it.
     */
    public void removePageCache(String pageName) {
        PageTracker.getInstance().removePageMetaIds(pageName);
    }

    private void send(TraceBuilder builder) {
        TraceConfig current = config;
        if (current == null) {
            return;
        }
        TraceDelegate delegate = current.getDelegate();
        if (delegate == null || !delegate.isEnabled()) {
            return;
        }
        long clientTime = System.currentTimeMillis();
        long eventSeq = seq.incrementAndGet();
        Map<String, String> props = new LinkedHashMap<>(builder.props);
        String topic = builder.eventType;
        if (TextUtils.isEmpty(topic)) {
            topic = TextUtils.isEmpty(builder.category) ? "event" : builder.category;
        }
        if (current.getLogMode() == 1) {
            Map<String, Object> data = new HashMap<>();
            data.put("metaId", builder.metaId);
            data.put("serviceId", UploadEvent.MANUAL_TRACE_SERVICE_ID);
            data.put("serviceType", current.getServiceType());
            data.put("appId", current.getAppId());
            data.put("deviceId", current.getDeviceId());
            data.put("extra", current.getExtra());
            data.put("sessionId", sessionId);
            data.put("seq", eventSeq);
            data.put("clientTime", clientTime);
            data.put("isPageEvent", builder.pageEvent);
            if (builder.category != null) {
                data.put("category", builder.category);
            }
            if (builder.pageName != null) {
                data.put("pageName", builder.pageName);
            }
            data.put("props", props);
            delegate.reportData(UploadEvent.MANUAL_TRACE_SERVICE_ID, topic, data);
        } else {
            UploadEvent event = new UploadEvent(UploadEvent.MANUAL_TRACE_SERVICE_ID, clientTime, 0,
                    builder.metaId, props, true, sessionId, null, eventSeq, 0);
            event.key = topic;
            EventUploader.getInstance().upload(event);
        }
        debugLog("send " + builder.metaId + " " + topic + " " + props);
    }

    /**
     * One manual trace event: an id, an optional type, and string properties. Each instance is
     * meant to be sent once.
     */
    public static class TraceBuilder {
        private int metaId;
        private String eventType;
        private String category;
        private String pageName;
        private boolean pageEvent;
        private final Map<String, String> props = new LinkedHashMap<>();

        public TraceBuilder setId(int id) {
            this.metaId = id;
            return this;
        }

        public TraceBuilder setIdWithType(int id, String type) {
            this.metaId = id;
            this.eventType = type;
            return this;
        }

        public TraceBuilder setPageEventId(int id) {
            this.metaId = id;
            this.pageEvent = true;
            return this;
        }

        public TraceBuilder setPageEventType(String type) {
            this.eventType = type;
            this.pageEvent = true;
            return this;
        }

        public TraceBuilder setCategory(String category) {
            this.category = category;
            return this;
        }

        /**
         * The page name is the page's numeric id written as text.
         */
        public TraceBuilder setPageName(int pageId) {
            this.pageName = String.valueOf(pageId);
            return this;
        }

        /**
         * Start of a timed event: the start code is the event id and the label is kept as
         * property "label".
         */
        public TraceBuilder setStartEvent(int startCode, String label) {
            this.metaId = startCode;
            this.eventType = "start";
            props.put("label", label);
            return this;
        }

        /**
         * End of a timed event: the end code is the event id and the label is kept as property
         * "label".
         */
        public TraceBuilder setEndEvent(int endCode, String label) {
            this.metaId = endCode;
            this.eventType = "end";
            props.put("label", label);
            return this;
        }

        /**
         * A later value for the same key replaces the earlier one.
         */
        public TraceBuilder put(String key, String value) {
            props.put(key, value);
            return this;
        }

        public void send() {
            TraceConfigManager.getInstance().send(this);
        }
    }

    private static class Holder {
        private static final TraceConfigManager INSTANCE = new TraceConfigManager();
    }
}
