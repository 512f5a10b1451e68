/*
 * A process-wide registry that routes WeChat requests, responses and results to listeners keyed by
 * a string. Callers register a listener before starting an operation, and the entry activity
 * dispatches to it when the result comes back. Most dispatch methods remove the listener, so each
 * one fires once.
 */
package com.ximalaya.ting.android.wxcallback.wxsharelogin;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.Objects;

public class WxCallbackDispatcher {
    /**
     * Holds one listener per key. Registering a second listener under the same key replaces the
     * first.
     */
    private androidx.collection.ArrayMap<String, WxResultListener> listeners = new androidx.collection.ArrayMap<>();

    /**
     * The holder class is loaded on the first getInstance call, so the singleton is created lazily
     * without explicit locking.
     */
    private static class Holder {
        private static WxCallbackDispatcher instance = new WxCallbackDispatcher();
    }

    public static WxCallbackDispatcher getInstance() {
        return Holder.instance;
    }

    private WxCallbackDispatcher() {
    }

    /**
     * This looks up by the request's transaction and removes the match. A key with no listener
     * does nothing.
     */
    public void dispatchReq(BaseReq baseReq) {
        WxResultListener listener = listeners.remove(baseReq.transaction);
        if (null != listener) listener.onReq(baseReq);
    }

    public void dispatchResp(BaseResp baseResp) {
        WxResultListener listener = listeners.remove(baseResp.transaction);
        if (null != listener) listener.onResp(baseResp);
    }

    /**
     * This uses get rather than remove, so the listener stays registered for later requests under
     * the same key.
     */
    public void dispatchReqByKey(String key, BaseReq basReq) {
        WxResultListener listener = listeners.get(key);
        if (null != listener) listener.onReq(basReq);
    }

    public void dispatchResult(String key, boolean isSuccess, String data, int errCode) {
        WxResultListener listener = listeners.remove(key);
        if (null != listener) listener.onResult(isSuccess, data, errCode);
    }

    /**
     * Throws NullPointerException with the given message for a null listener. The key comes from
     * the listener's own getKey.
     */
    public void register(WxResultListener listener) throws NullPointerException {
        Objects.requireNonNull(listener, "注册监听器不能为空！");
        String key = listener.getKey();
        listeners.put(key, listener);
    }

    public void unregister(WxResultListener listener) {
        if (null == listener) return;
        String key = listener.getKey();
        unregisterKey(key);
    }

    public void unregisterKey(String key) {
        listeners.remove(key);
    }
}
