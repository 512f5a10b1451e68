package com.ximalaya.ting.android.xmtrace.model;

import java.util.Map;

/**
 * 来源事件: 触发后续页面的事件的 metaId 及其属性
 */
public class UbtSourceModel {

    public int metaId;

    public Map<String, String> props;

    /**
     * 为 true 时清除之前的来源
     */
    public transient boolean shouldClearPrevSource;
}
