package com.albera.xmdisney.module.model;

import androidx.annotation.Keep;

/**
 * HTTP status code and the response body, Base64 encoded.
 */
@Keep
public class HttpResponse {

    private int statusCode;
    private String data;

    public HttpResponse(int statusCode, String data) {
        this.statusCode = statusCode;
        this.data = data;
    }
}
