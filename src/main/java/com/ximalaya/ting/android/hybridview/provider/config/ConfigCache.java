/*
 * Keeps a process-wide store, per JsBridge, of which JS APIs each auth URL was granted, plus a
 * timestamped log of that bridge's config operations. putConfig writes grants, clearConfig empties
 * them and removeClient drops them. isApiAllowed, containsUrl and the summary getters read them.
 * Grants sit in a WeakHashMap keyed by bridge, while the log is a plain HashMap that only
 * removeClient trims.
 */
package com.ximalaya.ting.android.hybridview.provider.config;

import android.text.TextUtils;
import android.util.Pair;

import hybrid.web.container.core.sdk.JsBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ConfigCache {
    /**
     * Maps each bridge to (auth URL key → (appKey, comma-separated API list)). The weak keys let a
     * bridge's grants go once the bridge is no longer strongly reachable.
     */
    private WeakHashMap<JsBridge, Map<String, Pair<String, String>>> configs;
    /**
     * Holds per-bridge log lines of the form "CONFIG_SUCCESS at <millis>".
     */
    private Map<JsBridge, List<String>> records;

    public static ConfigCache getInstance() {
        return ConfigCache.InstanceHolder.instance;
    }

    private ConfigCache() {
        this.configs = new WeakHashMap();
        this.records = new HashMap();
    }

    private void addRecord(JsBridge hybridView, String msg) {
        List<String> recordList = this.records.get(hybridView);
        if (recordList == null) {
            recordList = new ArrayList<>();
            this.records.put(hybridView, (List<String>) recordList);
        }

        ((List) recordList).add(msg + " at " + System.currentTimeMillis());
    }

    /**
     * Empties the inner map instead of removing it, so hasConfig stays true afterwards. The log
     * gets CONFIG_AGAIN when callAgain is true, else CONFIG_RESET.
     */
    public void clearConfig(JsBridge hybridView, boolean callAgain) {
        if (this.configs.containsKey(hybridView)) {
            Map<String, Pair<String, String>> configMap = this.configs.get(hybridView);
            if (configMap != null) {
                configMap.clear();
            }
        }

        this.addRecord(hybridView, callAgain ? "CONFIG_AGAIN" : "CONFIG_RESET");
    }

    public boolean containsUrl(JsBridge hybridView, String urlKey) {
        boolean result = false;
        if (!TextUtils.isEmpty(urlKey)) {
            Map<String, Pair<String, String>> configMap = this.configs.get(hybridView);
            if (configMap != null) {
                Pair<String, String> config = configMap.get(urlKey);
                if (config != null) {
                    result = true;
                }
            }
        }

        return result;
    }

    //获取该容器中已被记录的authUrl
    public String getUrlKeys(JsBridge hybridView) {
        // Keys are appended with no separator between them, and with no keys the result is
        // "noUrl".
        Map<String, Pair<String, String>> configMap = this.configs.get(hybridView);
        StringBuilder sb = new StringBuilder();
        if (null == configMap || configMap.keySet() == null || configMap.keySet().size() <= 0) {
            sb.append("noUrl");
        } else {
            for (String urlKey : configMap.keySet()) {
                sb.append(urlKey);
            }
        }
        return sb.toString();
    }

    //获取该容器的操作记录
    public String getRecordSummary(JsBridge hybridView) {
        List<String> nativeRecord = this.records.get(hybridView);
        // Log entries are joined with commas, and "noOptRecord" is returned when there are none.
        if (null != nativeRecord && nativeRecord.size() > 0) {
            return TextUtils.join(",", nativeRecord);
        }
        return "noOptRecord";
    }

    //获取urlKey对应的appKey
    public String getFirstValue(JsBridge hybridView, String urlKey) {
        // Returns "" for an empty key, an unknown bridge or key, or a null appKey.
        if (!TextUtils.isEmpty(urlKey)) {
            Map<String, Pair<String, String>> configMap = this.configs.get(hybridView);
            if (configMap != null) {
                Pair<String, String> config = configMap.get(urlKey);
                if (config != null) {
                    String appKey = config.first;
                    if (appKey != null) {
                        return appKey;
                    }
                }
            }
        }

        return "";
    }

    /**
     * Becomes true once any grant is stored for the bridge, even after clearConfig empties it, and
     * stays true until removeClient.
     */
    public boolean hasConfig(JsBridge hybridView) {
        return this.configs.get(hybridView) != null;
    }

    public void removeClient(JsBridge hybridView) {
        if (this.configs.containsKey(hybridView)) {
            Map<String, Pair<String, String>> configMap = this.configs.remove(hybridView);
            if (configMap != null) {
                configMap.clear();
            }
        }

        this.records.remove(hybridView);
    }

    public void putConfig(JsBridge hybridView, String urlKey, String appKey, String jsApiList) {
        // A null bridge or empty key is ignored. A repeated key replaces its earlier (appKey,
        // list) pair.
        if (hybridView != null && !TextUtils.isEmpty(urlKey)) {
            Map<String, Pair<String, String>> configMap = this.configs.get(hybridView);
            if (configMap == null) {
                configMap = new HashMap();
            }

            ((Map)configMap).put(urlKey, Pair.create(appKey, jsApiList));
            // Putting the map back covers the case where it was just created above.
            this.configs.put(hybridView, (Map<String, Pair<String, String>>) configMap);
            this.addRecord(hybridView, "CONFIG_SUCCESS");
        }
    }

    public boolean isApiAllowed(JsBridge hybridView, String urlKey, String nsName, String apiName) {
        // The "common" namespace is open to every page, with or without a config.
        if ("common".equals(nsName)) {
            return true;
        } else if (!TextUtils.isEmpty(urlKey)) {
            Map<String, Pair<String, String>> configMap = this.configs.get(hybridView);
            if (configMap != null) {
                Pair<String, String> config = configMap.get(urlKey);
                if (config != null) {
                    String apiList = config.second;
                    if (apiList != null) {
                        // Entries are trimmed before matching against "ns.api". With list
                        // "ns.play, ns.stop", nsName "ns" and apiName "stop", the entry " ns.stop"
                        // matches.
                        for (String api : apiList.split(",")) {
                            if (api.trim().equals(nsName + "." + apiName)) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * The holder class creates the single instance when getInstance is first called.
     */
    private static class InstanceHolder {
        private static ConfigCache instance = new ConfigCache();

        private InstanceHolder() {
        }
    }
}
