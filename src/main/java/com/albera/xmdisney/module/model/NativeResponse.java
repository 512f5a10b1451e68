/*
 * Wraps a return code, a message and a payload of any type, and serializes itself to JSON with the
 * bridge activity's shared Gson. toString returns the same JSON.
 */
package com.albera.xmdisney.module.model;

import androidx.annotation.Keep;

import com.albera.xmdisney.module.XMCocosBridgeActivity;

/**
 * Result handed back to the Cocos side: ret 0 means success.
 */
@Keep
public class NativeResponse<T> {

    private int ret;
    private String msg;
    private T data;

    public NativeResponse(int ret, String msg, T data) {
        this.ret = ret;
        this.msg = msg;
        this.data = data;
    }

    public String toJsonString() {
        return XMCocosBridgeActivity.GSON.toJson(this);
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
