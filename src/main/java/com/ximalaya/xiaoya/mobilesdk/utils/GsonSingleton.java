package com.ximalaya.xiaoya.mobilesdk.utils;

import com.google.gson.Gson;

/**
 * One Gson for the mobile SDK.
 */
public final class GsonSingleton {

    private static final Gson GSON = new Gson();

    public static Gson get() {
        return GSON;
    }
}
