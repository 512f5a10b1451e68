/* Stand-in for the in-house open SDK's wrapper around an OkHttp response: status code and body text. */
package com.ximalaya.ting.android.opensdk.httputil;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class BaseResponse {

    private final Response response;
    private String bodyString;

    public BaseResponse(Response response) {
        this.response = response;
    }

    public int getStatusCode() {
        return response != null ? response.code() : -1;
    }

    /** Reads the body once (an OkHttp body can only be read once) and returns the cached text after that. */
    public synchronized String getResponseBodyToString() throws IOException {
        if (bodyString == null) {
            ResponseBody body = response != null ? response.body() : null;
            if (body == null) {
                throw new IOException("response has no body");
            }
            bodyString = body.string();
        }
        return bodyString;
    }
}
