/*
 * Base for OkHttp callbacks that hold their call's CallCanceller; the setter stores it while
 * holding that canceller's own lock.
 */
package com.ximalaya.ting.kid.data.web.internal.request;

import com.ximalaya.ting.kid.data.web.internal.CallCanceller;

import okhttp3.Callback;

public abstract class CallTrackingCallback<T, W> implements Callback {

    protected CallCanceller callImpl;

    public void setCallImpl(CallCanceller callImpl) {
        synchronized (callImpl) {
            this.callImpl = callImpl;
        }
    }
}
