package com.ximalaya.xiaoya.mobilesdk.core.bean;

/**
 * The request a listener is told about before it starts.
 */
public class RequestBean {
    private final String url;

    public RequestBean(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
