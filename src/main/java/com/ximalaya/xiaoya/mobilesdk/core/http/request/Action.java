package com.ximalaya.xiaoya.mobilesdk.core.http.request;

/**
 * One app-invoke intent: skill domain, intent code and the calling source.
 */
public class Action {
    public final String domain;
    public final String code;
    public final int source;

    public Action(String domain, String code, int source) {
        this.domain = domain;
        this.code = code;
        this.source = source;
    }
}
