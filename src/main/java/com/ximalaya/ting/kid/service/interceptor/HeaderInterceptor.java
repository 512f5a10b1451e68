package com.ximalaya.ting.kid.service.interceptor;

import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Gives every call on the shared client the app's Cookie and User-Agent, read from
 * WebServiceClient at call time. Headers the request already carries are left as they are.
 */
public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        WebServiceClient client = WebServiceClient.getInstance();
        if (request.header("Cookie") == null) {
            builder.header("Cookie", client.getCookie());
        }
        if (request.header("User-Agent") == null) {
            builder.header("User-Agent", client.getUserAgent());
        }
        return chain.proceed(builder.build());
    }
}
