/*
 * Stops every request in the chain with an IOException until PrivacyService reports consent
 * granted, so callers see a normal network failure; afterwards requests pass through unchanged.
 */
package com.ximalaya.ting.kid.service.interceptor;

import com.ximalaya.ting.kid.service.PrivacyService;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class PrivacyCheckInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        if(!PrivacyService.INSTANCE.isGranted())
            throw new IOException("PrivacyCheckerInterceptor is not grant.");

        return chain.proceed(chain.request());
    }
}
