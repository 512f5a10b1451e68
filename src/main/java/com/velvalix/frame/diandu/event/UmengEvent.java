/*
 * Event with a fixed event id and an optional parameter map that can be set after construction.
 */
package com.velvalix.frame.diandu.event;

import java.util.Map;

/**
 * 统计事件：事件 id 与参数
 */
public class UmengEvent {
    private final String eventId;
    /**
     * Null until setMap is called; getMap returns whatever was last set.
     */
    private Map<String, String> map;

    public UmengEvent(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }
}
