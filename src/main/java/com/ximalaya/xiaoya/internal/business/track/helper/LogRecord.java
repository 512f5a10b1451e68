/*
 * Holds one track event as a header line, "time=<ms>&&type=..&&subType=..&&logStr=", which callers
 * finish with JSON, plus the parameter map.
 */
package com.ximalaya.xiaoya.internal.business.track.helper;

import java.util.HashMap;
import java.util.Map;

public final class LogRecord {

    public String logLine;

    public Map<String, Object> params;

    public LogRecord(String type, String subType) {
        logLine = String.format("time=%s&&type=%s&&subType=%s", (System.currentTimeMillis() + ""), type, subType);
        logLine += "&&logStr=";
        params = new HashMap<>();
    }

}
