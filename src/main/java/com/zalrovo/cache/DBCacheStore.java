package com.zalrovo.cache;

import android.content.Context;

/**
 * Response cache store of the request library; it only takes part while enabled.
 */
public class DBCacheStore {
    private final Context context;
    private boolean enable = true;

    public DBCacheStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public DBCacheStore setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public boolean isEnable() {
        return enable;
    }
}
