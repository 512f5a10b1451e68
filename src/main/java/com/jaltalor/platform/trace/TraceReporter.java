/*
 * Sends trace events through the trace library's TraceConfigManager once init has configured it.
 * init builds a TraceConfig from the caller's context, environment, request info and OkHttp
 * client, starts the manager, then sets the static initialized flag. Until that flag is set, every
 * report method returns without doing anything. Each report method builds a new TraceBuilder and
 * marks the event its own way: event id, page name, dialog page event, or a TraceEvent start or
 * end code. It then adds an optional item and the non-null pairs, and sends it.
 */
package com.jaltalor.platform.trace;

import android.content.Context;
import android.util.Pair;

import com.jaltalor.platform.utils.DeviceIdUtil;
import com.ximalaya.ting.android.xmtrace.TraceConfig;
import com.ximalaya.ting.android.xmtrace.TraceConfigManager;

import okhttp3.OkHttpClient;

/**
 * 埋点上报工具类。
 */
public class TraceReporter {
    /**
     * Not reset anywhere here, and events reported before init are dropped rather than queued.
     */
    private static boolean initialized;

    /**
     * 按事件id上报，可附带 item。
     */
    public static void report(TraceEventId event, String item, Pair<String, String>... pairs) {
        if (!initialized) return;
        TraceConfigManager.TraceBuilder builder = new TraceConfigManager.TraceBuilder();
        builder.setId(event.getEventId());
        // A null item adds no item key, and item is put before the pairs.
        if (item != null) {
            builder.put("item", item);
        }
        // Skips a null array, such as an explicit null from the caller, and an empty one.
        // Individual null pairs are also skipped, so callers may pass optional pairs as null.
        if (pairs != null && pairs.length > 0) {
            for (Pair<String, String> pair : pairs) {
                if (pair != null) {
                    builder.put(pair.first, pair.second);
                }
            }
        }
        builder.send();
    }

    /**
     * 上报 id、title 和 origin。
     */
    public static void reportWithId(TraceEventId event, String origin, String id, String title) {
        // String.valueOf on a null id yields the text "null", while a null title or origin is
        // passed to put unchanged.
        TraceReporter.report(event, null, new Pair<String, String>("id", String.valueOf(id)), new Pair<String, String>("title", title), new Pair<String, String>("origin", origin));
    }

    /**
     * 自定义弹窗点击事件。
     */
    public static void reportDialogClick(TraceEventId event, Pair<String, String>... pairs) {
        if (!initialized) return;
        TraceConfigManager.TraceBuilder builder = new TraceConfigManager.TraceBuilder();
        // Dialog events are marked by page event type dialogClick plus the event id, and take no
        // item.
        builder.setPageEventType("dialogClick");
        builder.setPageEventId(event.getEventId());

        if (pairs != null && pairs.length > 0) {
            for (Pair<String, String> pair : pairs) {
                if (pair != null) {
                    builder.put(pair.first, pair.second);
                }
            }
        }
        builder.send();
    }

    /**
     * 自定义弹窗展示事件。
     */
    public static void reportDialogView(TraceEventId event, Pair<String, String>... pairs) {
        if (!initialized) return;
        TraceConfigManager.TraceBuilder builder = new TraceConfigManager.TraceBuilder();
        builder.setPageEventType("dialogView");
        builder.setPageEventId(event.getEventId());

        if (pairs != null && pairs.length > 0) {
            for (Pair<String, String> pair : pairs) {
                if (pair != null) {
                    builder.put(pair.first, pair.second);
                }
            }
        }
        builder.send();
    }

    /**
     * 初始化ximalaya日志统计，完成后才会上报。
     */
    public static void init(Context context, String version, String environment, TraceRequestInfo requestExtra, OkHttpClient client) {
        // The config builder gets an OkHttpTraceSender built from the caller's client and
        // requestExtra.
        TraceConfig.TraceConfigBuilder builder = new TraceConfig.TraceConfigBuilder(context, new OkHttpTraceSender(client, requestExtra));
		builder.withAppId("1010");
		builder.withDeviceId(DeviceIdUtil.getInstance(context).getDeviceId());
		builder.withDebugEnabled(false);
		// The caller's environment string is passed as the extra value.
		builder.withExtra(environment);
		builder.withLogMode(1);
		builder.withServiceType(2);
		TraceConfig config = builder.build();
        TraceConfigManager.getInstance().init(context, config);
        // Set only after TraceConfigManager init returns, so if that call throws, the flag stays
        // false and reports stay off.
        initialized = true;
    }

    /**
     * 按 TraceEvent 的结束码上报。
     */
    public static void reportTraceEvent(TraceEvent traceEvent, Pair<String, String>... pairs) {
        if (!initialized) return;
        TraceConfigManager.TraceBuilder builder = new TraceConfigManager.TraceBuilder();
        // Uses endCode with the label, while reportTraceEventCode below uses startCode instead.
        builder.setEndEvent(traceEvent.getEndCode(), traceEvent.getLabel());
        if (pairs != null && pairs.length > 0) {
            for (Pair<String, String> pair : pairs) {
                if (pair != null) {
                    builder.put(pair.first, pair.second);
                }
            }
        }
        builder.send();
    }

    /**
     * 按 TraceEvent 的起始码上报。
     */
    public static void reportTraceEventCode(TraceEvent traceEvent, Pair<String, String>... pairs) {
        if (!initialized) return;
        TraceConfigManager.TraceBuilder builder = new TraceConfigManager.TraceBuilder();
        builder.setStartEvent(traceEvent.getStartCode(), traceEvent.getLabel());
        if (pairs != null && pairs.length > 0) {
            for (Pair<String, String> pair : pairs) {
                if (pair != null) {
                    builder.put(pair.first, pair.second);
                }
            }
        }
        builder.send();
    }

    /**
     * 按页面名上报，可附带 item。
     */
    public static void reportWithItem(TraceEventId event, String item, Pair<String, String>... pairs) {
        if (!initialized) return;
        TraceConfigManager.TraceBuilder builder = new TraceConfigManager.TraceBuilder();
        // Unlike report, the event id goes in as the page name.
        builder.setPageName(event.getEventId());
        if (item != null) {
            builder.put("item", item);
        }
        if (pairs != null && pairs.length > 0) {
            for (Pair<String, String> pair : pairs) {
                if (pair != null) {
                    builder.put(pair.first, pair.second);
                }
            }
        }
        builder.send();
    }
}
