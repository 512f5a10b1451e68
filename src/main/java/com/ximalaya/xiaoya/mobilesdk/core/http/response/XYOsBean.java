package com.ximalaya.xiaoya.mobilesdk.core.http.response;

import com.google.gson.JsonElement;

/**
 * Envelope of an OS gateway reply; response.data holds the payload as raw JSON.
 */
public class XYOsBean {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private JsonElement data;

        public JsonElement getData() {
            return data;
        }
    }
}
