/*
 * Settings object built once through Builder and then read by NoHttp and the network executor.
 * build copies the builder's fields into final fields, so changing the builder afterwards leaves a
 * built config unchanged. Either store may be left null; the executor treats a null cookie store
 * as no cookie handling.
 */
package com.zalrovo;

import android.content.Context;

import com.zalrovo.cache.DBCacheStore;
import com.zalrovo.cookie.DBCookieStore;

/**
 * Settings handed to NoHttp.initialize: the application context and the cache and cookie stores.
 */
public final class InitializationConfig {
    private final Context context;
    private final DBCacheStore cacheStore;
    private final DBCookieStore cookieStore;

    private InitializationConfig(Builder builder) {
        this.context = builder.context;
        this.cacheStore = builder.cacheStore;
        this.cookieStore = builder.cookieStore;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public Context getContext() {
        return context;
    }

    public DBCacheStore getCacheStore() {
        return cacheStore;
    }

    public DBCookieStore getCookieStore() {
        return cookieStore;
    }

    public static final class Builder {
        private final Context context;
        private DBCacheStore cacheStore;
        private DBCookieStore cookieStore;

        private Builder(Context context) {
            // Only the application context is kept, so a config that outlives an Activity does not
            // hold on to it. A null context throws NullPointerException here.
            this.context = context.getApplicationContext();
        }

        public Builder cacheStore(DBCacheStore cacheStore) {
            this.cacheStore = cacheStore;
            return this;
        }

        public Builder cookieStore(DBCookieStore cookieStore) {
            this.cookieStore = cookieStore;
            return this;
        }

        public InitializationConfig build() {
            return new InitializationConfig(this);
        }
    }
}
