/*
 * Tracks per-bundle RN trace configuration versions and starts ConfigLoader loads for them. A
 * lazily created singleton holds RNInfo entries keyed by bundle name, plus a separate
 * bundle-to-config map. updateVersion records a new version on its RNInfo and persists it as JSON
 * to SharedPreferences. updateConfig decides whether to call uploadConfig, which hands a LoadTask
 * to ConfigLoader.
 */
package com.ximalaya.ting.android.xmtrace;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmtrace.model.ConfigInfo;
import com.ximalaya.ting.android.xmtrace.model.RNInfo;
import com.ximalaya.ting.android.xmtrace.util.ErrorLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicIntegerArray;

public class RnConfigManager {
    private ConcurrentMap<String, RNInfo> rnInfoMap = new ConcurrentHashMap<>();
    /**
     * A plain HashMap; every access goes through the synchronized putBundleConfig and
     * getBundleConfig.
     */
    private Map<String, String> bundleConfigs = new HashMap<>();
    /**
     * Index 0 gates the re-upload of an unchanged version in updateConfig; markReady sets it.
     */
    private AtomicIntegerArray readyFlags = new AtomicIntegerArray(2);


    private static class RnConfigHolder {
        public static RnConfigManager instance = new RnConfigManager();
    }

    public static RnConfigManager getInstance() {
        return RnConfigHolder.instance;
    }

    public synchronized void putBundleConfig(String bundle, String version, String value) {
        bundleConfigs.put(bundle, value);
    }

    public void updateVersion(ConfigInfo.VersionInfo configVersion) {
        if (configVersion == null || configVersion.getBundle() == null) {
            return;
        }
        RNInfo rnInfo = rnInfoMap.get(configVersion.getBundle());
        if (rnInfo != null) {
            rnInfo.setConfigVersion(configVersion);
        }
        // The version is persisted even when no RNInfo is registered for the bundle.
        saveVersion(configVersion.getBundle(), configVersion);
    }

    public void saveVersion(String key, ConfigInfo.VersionInfo value) {
        try {
            SharedPreferences sp = TraceConfigManager.getInstance().getContext().getSharedPreferences(RN_CONFIG_CACHE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, new Gson().toJson(value));
            // apply() writes asynchronously. Any exception in this block is swallowed, so callers
            // get no sign of a failed save.
            editor.apply();
        } catch (Exception e) {

        }
    }

    public void markReady() {
        readyFlags.set(0, 1);
    }

    public void updateConfig(String bundle, ConfigInfo.VersionInfo configVersion) {
        if (rnInfoMap == null || configVersion == null) {
            return;
        }
        RNInfo rnInfo = rnInfoMap.get(bundle);
        if (rnInfo == null) {
            return;
        }
        // For the same version, it re-uploads only after markReady and only while no config is
        // cached for the bundle. A different version always replaces the stored one and uploads.
        if (configVersion.equals(rnInfo.getConfigVersion())) {
            if (readyFlags.get(0) == 1 && getBundleConfig(bundle) == null) {
                rnInfo.setConfigVersion(configVersion);
                uploadConfig(rnInfo);
            }
        } else {
            rnInfo.setConfigVersion(configVersion);
            uploadConfig(rnInfo);
        }
    }

    private static final String RN_CONFIG_CACHE = "rn_trace_config.cfg";

    private void uploadConfig(RNInfo rnInfo) {
        // Nothing is loaded when uploading is disallowed for the context or the version has an
        // empty value.
        if (!ErrorLogger.canUpload(TraceConfigManager.getInstance().getContext())) {
            return;
        }
        if (TextUtils.isEmpty(rnInfo.getConfigVersion().versionValue)) {
            return;
        }
        // The target file name is the RN bundle name plus "_rn_config.cfg", so bundle name home
        // gives home_rn_config.cfg.
        ConfigLoader.load(new ConfigLoader.LoadTask(rnInfo.getConfigVersion(), getVersionValue(rnInfo.getConfigVersion()),
                rnInfo.getRnBundleName() + "_rn_config.cfg", true));
    }

    private synchronized String getBundleConfig(String bundle) {
        return bundleConfigs.get(bundle);
    }

    private String getVersionValue(ConfigInfo.VersionInfo versionInfo) {
        return versionInfo.versionValue;
    }
}
