/*
 * Stand-in for the in-house base library's WeChat result dispatcher: holds one callback per
 * transaction string. WeChat answers reach the app's WXEntry activity, which hands them to the
 * app's own dispatcher (com.ximalaya.ting.android.wxcallback.wxsharelogin.WxCallbackDispatcher);
 * each callback added here is registered there too (looked up at run time, so this library does
 * not depend on the app), and its result comes back through dispatchResult.
 */
package com.ximalaya.ting.android.baselibrary.wxsharelogin;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WxResultDispatcher {

    private static final String TAG = "WxResultDispatcher";
    private static final String APP_DISPATCHER = "com.ximalaya.ting.android.wxcallback.wxsharelogin.WxCallbackDispatcher";
    private static final String APP_LISTENER = "com.ximalaya.ting.android.wxcallback.wxsharelogin.WxResultListener";

    private static final WxResultDispatcher INSTANCE = new WxResultDispatcher();

    private final Map<String, WxResultCallback> callbacks = new ConcurrentHashMap<>();

    private WxResultDispatcher() {
    }

    public static WxResultDispatcher getInstance() {
        return INSTANCE;
    }

    /** A callback with the transaction of an earlier one replaces it. */
    public void addCallback(WxResultCallback callback) {
        if (callback == null || callback.getTransaction() == null) {
            return;
        }
        callbacks.put(callback.getTransaction(), callback);
        registerWithApp(callback.getTransaction());
    }

    /** Removes the callback if it is still the one held for its transaction. */
    public void removeCallback(WxResultCallback callback) {
        if (callback == null || callback.getTransaction() == null) {
            return;
        }
        if (callbacks.remove(callback.getTransaction(), callback)) {
            unregisterWithApp(callback.getTransaction());
        }
    }

    /** Delivers a WeChat result to the callback of the transaction (once). */
    public void dispatchResult(String transaction, boolean success, String data, int code) {
        if (transaction == null) {
            return;
        }
        WxResultCallback callback = callbacks.remove(transaction);
        if (callback != null) {
            callback.onResult(success, data, code);
        }
    }

    private void registerWithApp(final String transaction) {
        try {
            Class<?> dispatcherClass = Class.forName(APP_DISPATCHER);
            Class<?> listenerClass = Class.forName(APP_LISTENER);
            Object dispatcher = dispatcherClass.getMethod("getInstance").invoke(null);
            Object listener = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[]{listenerClass},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            String name = method.getName();
                            if ("getKey".equals(name)) {
                                return transaction;
                            }
                            if ("onResult".equals(name) && args != null && args.length == 3) {
                                dispatchResult(transaction, Boolean.TRUE.equals(args[0]), (String) args[1],
                                        args[2] instanceof Integer ? (Integer) args[2] : -1);
                                return null;
                            }
                            if ("equals".equals(name) && args != null && args.length == 1) {
                                return proxy == args[0];
                            }
                            if ("hashCode".equals(name)) {
                                return System.identityHashCode(proxy);
                            }
                            if ("toString".equals(name)) {
                                return "WxResultDispatcher.Listener[" + transaction + "]";
                            }
                            return null;
                        }
                    });
            dispatcherClass.getMethod("register", listenerClass).invoke(dispatcher, listener);
        } catch (Exception e) {
            Log.w(TAG, "no WeChat result dispatcher in the app; transaction " + transaction + " will not be answered", e);
        }
    }

    private void unregisterWithApp(String transaction) {
        try {
            Class<?> dispatcherClass = Class.forName(APP_DISPATCHER);
            Object dispatcher = dispatcherClass.getMethod("getInstance").invoke(null);
            dispatcherClass.getMethod("unregisterKey", String.class).invoke(dispatcher, transaction);
        } catch (Exception ignored) {
        }
    }
}
