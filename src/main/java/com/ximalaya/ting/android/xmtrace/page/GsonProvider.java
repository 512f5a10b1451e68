/*
 * Holds one shared Gson instance behind a lazily initialised singleton: the nested holder class
 * builds the provider the first time getInstance is called, and getGson hands out that same
 * instance.
 */
package com.ximalaya.ting.android.xmtrace.page;

import com.google.gson.Gson;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public class GsonProvider {

    private Gson gson;

    public Gson getGson() {
        return gson;
    }

    public static GsonProvider getInstance() {
        return GsonProviderHolder.INSTANCE;
    }

    private GsonProvider() {
        new ConcurrentHashMap<>();
        new HashSet<>();
        gson = new Gson();
    }

    private static class GsonProviderHolder {
        private static final GsonProvider INSTANCE = new GsonProvider();
    }

}
