/*
 * An automatically collected event. The service id, client time and properties are readable only
 * through getters; trackEvent is a public field.
 */
package com.ximalaya.ting.android.xmtrace.model;

import java.util.Map;

/**
 * 一次自动采集的事件: 业务线 id、采集时间、属性, 以及命中的埋点
 */
public class Event {

    /**
     * 命中的埋点, 没有命中时为 null
     */
    public TrackEvent trackEvent;

    private String serviceId;

    private long clientTime;

    private Map<String, Object> properties;

    public String getServiceId() {
        return serviceId;
    }

    public long getClientTime() {
        return clientTime;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    /**
     * 埋点: 元素数据维度 id
     */
    public static class TrackEvent {
        /**
         * Defaults to 0.
         */
        public int metaId;
    }
}
