/*
 * Rewrites caching for image responses in an OkHttp chain. For URLs that ImageUrlProcessor
 * recognises as images, Cache-Control is replaced with max-age=259200, which is three days (259200
 * / 86400). Other responses pass through unchanged.
 */
package com.ximalaya.ting.kid.service.interceptor;

import com.ximalaya.ting.kid.service.ImageUrlProcessor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CacheControlInterceptor implements Interceptor{
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The request is sent unchanged; only the returned response's headers are altered.
        Response originalResponse = chain.proceed(request);
        boolean isImage = ImageUrlProcessor.getInstance().isImageUrl(request.url().toString());
        //图片情况下修改缓存
        if (isImage){
            return originalResponse.newBuilder()
                    .removeHeader("Cache-Control")
                    .header("Cache-Control", "max-age=259200")
                    .build();
        }else {
            return originalResponse;
        }
    }

}
