/*
 * Keeps three debug settings (the log switch, the data switch and the environment int) in one
 * private SharedPreferences file. The getters pass no context, so they resolve the file through
 * the context given to TraceConfigManager.init. The setters accept a context, so they can write
 * even before init. clearCache empties a separate preferences file of RN config versions and
 * deletes RN config files in the app's files directory.
 */
package com.ximalaya.ting.android.xmtrace;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Debug settings of tracing: the log switch, the data switch and the trace environment. They are
 * kept in SharedPreferences, read through the context given to TraceConfigManager.init; before
 * init the defaults are returned (both switches off, release environment).
 */
public class TraceManager {

    /**
     * Stored as a plain int. getTraceEnvironment returns ENV_RELEASE (2) when nothing was saved.
     */
    public static final int ENV_UAT = 1;
    public static final int ENV_RELEASE = 2;
    public static final int ENV_DEBUG = 3;

    private static final String SETTINGS = "trace_debug_settings";
    private static final String KEY_LOG_OPEN = "log_open";
    private static final String KEY_COLLECTING_DATA = "collecting_data";
    private static final String KEY_ENVIRONMENT = "trace_environment";

    /**
     * RN_CONFIG_CACHE names a SharedPreferences file. RN_CONFIG_FILE_SUFFIX matches file names in
     * getFilesDir.
     */
    private static final String RN_CONFIG_CACHE = "rn_trace_config.cfg";
    private static final String RN_CONFIG_FILE_SUFFIX = "_rn_config.cfg";

    public static TraceManager getInstance() {
        return Holder.INSTANCE;
    }

    private TraceManager() {
    }

    /**
     * A given context wins, and null falls back to the context from init. If both are null, the
     * method returns null, and callers then read defaults or skip the write.
     */
    private SharedPreferences settings(Context context) {
        if (context == null) {
            context = TraceConfigManager.getInstance().getContext();
        }
        return context == null ? null : context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }

    public boolean isLogOpen() {
        SharedPreferences sp = settings(null);
        return sp != null && sp.getBoolean(KEY_LOG_OPEN, false);
    }

    /**
     * With a null context before init, the value is dropped without notice. apply() updates the
     * in-memory preferences at once, so a following isLogOpen already sees the new value.
     */
    public void setLogOpen(Context context, boolean open) {
        SharedPreferences sp = settings(context);
        if (sp != null) {
            sp.edit().putBoolean(KEY_LOG_OPEN, open).apply();
        }
    }

    public boolean isCollectingData() {
        SharedPreferences sp = settings(null);
        return sp != null && sp.getBoolean(KEY_COLLECTING_DATA, false);
    }

    public void setCollectingData(Context context, boolean collecting) {
        SharedPreferences sp = settings(context);
        if (sp != null) {
            sp.edit().putBoolean(KEY_COLLECTING_DATA, collecting).apply();
        }
    }

    /**
     * 1 UAT, 2 release, 3 debug.
     */
    public int getTraceEnvironment() {
        SharedPreferences sp = settings(null);
        return sp == null ? ENV_RELEASE : sp.getInt(KEY_ENVIRONMENT, ENV_RELEASE);
    }

    /**
     * The value is not range-checked; any int is stored and later returned unchanged.
     */
    public void setTraceEnvironment(Context context, int environment) {
        SharedPreferences sp = settings(context);
        if (sp != null) {
            sp.edit().putInt(KEY_ENVIRONMENT, environment).apply();
        }
    }

    /**
     * Drops the cached trace configs: the saved RN config versions and the RN config files.
     */
    public void clearCache(Context context) {
        // Unlike the getters, this does not fall back to the init context.
        if (context == null) {
            return;
        }
        context.getSharedPreferences(RN_CONFIG_CACHE, Context.MODE_PRIVATE).edit().clear().apply();
        File[] files = context.getFilesDir().listFiles();
        // When the directory cannot be listed, the preferences have already been cleared and only
        // the file deletion is skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only direct children of the files directory are checked; for example,
            // "abc_rn_config.cfg" is deleted. The result of delete() is ignored.
            if (file.getName().endsWith(RN_CONFIG_FILE_SUFFIX)) {
                file.delete();
            }
        }
    }

    /**
     * The JVM initializes Holder on the first getInstance call, which creates exactly one
     * instance.
     */
    private static class Holder {
        private static final TraceManager INSTANCE = new TraceManager();
    }
}
