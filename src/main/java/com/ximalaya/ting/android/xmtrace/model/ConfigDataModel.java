package com.ximalaya.ting.android.xmtrace.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 埋点配置数据, 以 metaId 为 key
 */
public class ConfigDataModel {

    /**
     * 会生成 traceId 的 metaId
     */
    public static Map<Integer, Integer> traceMetaIdMap = new ConcurrentHashMap<>();

    /**
     * 沿用某个 trace metaId 的 traceId 的点击 metaId
     */
    public static Map<Integer, Integer> clickMetaIdMap = new ConcurrentHashMap<>();

    /**
     * 点击 metaId 到其 trace metaId
     */
    public static Map<Integer, Integer> traceClickIdMap = new ConcurrentHashMap<>();

    /**
     * metaId 到其资源配置
     */
    public static Map<Integer, ResouceModel> gResoucesMap = new ConcurrentHashMap<>();
}
