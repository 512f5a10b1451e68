/*
 * Subclasses OkHttpTraceSender so each reportData call lands in an in-memory list instead of going
 * over the network. install first calls TraceReporter.init with the application context, then
 * initialises TraceConfigManager with a config built around the recorder. Tests then read the
 * captured data maps straight from events.
 */
package com.jaltalor.platform.trace;

import android.content.Context;

import com.ximalaya.ting.android.xmtrace.TraceConfig;
import com.ximalaya.ting.android.xmtrace.TraceConfigManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;

/** Fixture: initialises TraceReporter as the app does, then records what reaches the sender. */
public final class TraceRecorder extends OkHttpTraceSender {
    /**
     * Copy-on-write list, so events added on whatever thread the trace library reports from can be
     * read by the test thread without extra locking.
     */
    public final List<Map<String, Object>> events = new CopyOnWriteArrayList<>();

    private TraceRecorder() {
        super(new OkHttpClient(), null);
    }

    @Override
    public void reportData(String key, String topic, Map<String, Object> data) {
        events.add(data);
    }

    public static TraceRecorder install(Context context) {
        TraceReporter.init(context, "3.16.5", "test", null, new OkHttpClient());
        TraceRecorder recorder = new TraceRecorder();
        TraceConfig.TraceConfigBuilder builder = new TraceConfig.TraceConfigBuilder(context, recorder);
        builder.withLogMode(1);
        TraceConfigManager.getInstance().init(context, builder.build());
        return recorder;
    }
}
