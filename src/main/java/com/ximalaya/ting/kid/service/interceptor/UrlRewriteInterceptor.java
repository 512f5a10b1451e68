/*
 * Passes each request URL through the configured UrlTransformer before sending it, and turns any
 * non-IO failure from the rest of the chain into an IOException. setTransformer must be called
 * before the interceptor runs, and it returns this for chaining.
 */
package com.ximalaya.ting.kid.service.interceptor;

import com.ximalaya.ting.kid.baseutils.UrlTransformer;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UrlRewriteInterceptor implements Interceptor {

    private UrlTransformer transformer;

    public UrlRewriteInterceptor setTransformer(UrlTransformer transformer) {
        this.transformer = transformer;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        String rewriteUrl = transformer.transform(request.url().toString());

        builder.url(rewriteUrl);
        Request rewriteRequest = builder.build();

        Response response;
        try {
            response = chain.proceed(rewriteRequest);
        } catch (NullPointerException e) {
            throw new IOException("ssl_session == null");
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }

        // 响应的URL和请求方法都与改写后的请求不同时,按响应的URL重新请求
        if (!rewriteRequest.url().equals(response.request().url()) &&
                !response.request().method().equals(rewriteRequest.method())) {
            // The first response is closed before the second request to release it; the new
            // request keeps the rewritten method and headers but takes the response's URL.
            response.close();
            return chain.proceed(rewriteRequest.newBuilder().url(response.request().url()).build());
        }

        return response;
    }
}
