/*
 * Extends the bridge's native response with an HTTP status code, which insertExt writes under the
 * "_httpCode" key into either extension container it is handed. The five-argument constructor does
 * not store its second argument, so with it the code stays 0 until setStatusCode is called.
 */
package com.ximalaya.ting.kid.jsapi.jssdk;

import hybrid.jssdk.bridge.core.api.ExtData;
import hybrid.web.container.core.sdk.NativeResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpNativeResponse extends NativeResponse {

    private int mStatusCode;

    public HttpNativeResponse(long id, int statusCode, String e) {
        super(id, e);
        mStatusCode = statusCode;
    }

    public HttpNativeResponse(long id, int statusCode, String e, Object result) {
        super(id, e, result);
        mStatusCode = statusCode;
    }

    public HttpNativeResponse(long id, int reserved, String errMsg, Object result, int retCode) {
        super(id, errMsg, result, retCode);
    }

    /**
     * 获取状态码
     *
     * @return HTTP_CODE
     */
    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * 设置状态码
     *
     * @param statusCode HTTP_CODE
     */
    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }

    @Override
    protected void insertExt(ExtData data) {
        // A null container is skipped and nothing is added.
        if (data != null) {
            data.put("_httpCode", mStatusCode);
        }
    }

    @Override
    protected void insertExt(JSONObject data) {
        if (data != null) {
            try {
                // If put fails, the object is left without the key and the response is still
                // produced.
                data.put("_httpCode", mStatusCode);
            } catch (JSONException e) {
                // ignore it
            }
        }
    }
}
