/*
 * One shared interceptor for the upload HTTP client: each request builder gets its cookie header
 * from UploadTask.addCookieHeader, and the same builder is returned.
 */
package com.ximalaya.ting.kid.service.startup;

import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.upload.http.HttpClient;

import okhttp3.Request;

public final class RequestSigningInterceptor implements HttpClient.RequestInterceptor {

    public static final RequestSigningInterceptor INSTANCE = new RequestSigningInterceptor();

    /**
     * The private constructor leaves INSTANCE as the only instance.
     */
    private RequestSigningInterceptor() {
    }

    @Override
    public Request.Builder intercept(Request.Builder builder) throws XimalayaException {
        UploadTask.addCookieHeader(builder);
        return builder;
    }

}
