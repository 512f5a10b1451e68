/*
 * Lets a page take over the back action. A call with "control" true registers one lifecycle
 * listener per bridge, and that listener answers the page's latest callback on each back press. A
 * call with control false, or a destroy or reset of the bridge, removes the listener again.
 * Listeners are kept in a map with weak keys, and each wrapper reaches its bridge only through a
 * weak reference, so the map's values do not keep their own keys alive.
 */
package com.ximalaya.ting.kid.jsapi.jssdk.actions;

import com.ximalaya.ting.android.hybridview.provider.JsAbility;

import hybrid.web.container.core.sdk.JsBridge;
import hybrid.bridge.web.core.api.LifeCycleListener;
import hybrid.web.container.core.sdk.NativeResponse;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class JsSdkSetLeftAction extends JsAbility {

    /**
     * Created on the first doAction call, so onDestroy and reset must tolerate it still being
     * null.
     */
    private WeakHashMap<JsBridge, LifeCycleListenerWrapper> mLifeCycleListenerWeakHashMap;

    /**
     * Its callback field is not final, so a repeated control call can redirect back events to the
     * newest callback without registering a second listener.
     */
    private static class LifeCycleListenerWrapper extends LifeCycleListener.Adapter {
        Callback2 callback;
        WeakReference<JsBridge> weakReference;

        LifeCycleListenerWrapper(Callback2 callback, JsBridge host) {
            this.callback = callback;
            weakReference = new WeakReference<>(host);
        }
    }

    @Override
    public void doAction(JsBridge host, JSONObject params, Callback2 callback, String userAgent) {
        super.doAction(host, params, callback, userAgent);
        if (mLifeCycleListenerWeakHashMap == null){
            mLifeCycleListenerWeakHashMap = new WeakHashMap<>();
        }

        // A missing "control" key counts as false, which releases any earlier interception.
        boolean control = params.optBoolean("control", false);
        if (control) {
            LifeCycleListenerWrapper lifeCycleListenerWrapper = mLifeCycleListenerWeakHashMap.get(host);
            // Only the first control call for a bridge adds a listener; later calls reuse it, so a
            // bridge never gets duplicate back handlers from this action.
            if (lifeCycleListenerWrapper == null) {
                LifeCycleListenerWrapper listener = new LifeCycleListenerWrapper(callback, host) {
                    @Override
                    public boolean onBack() {
                        // Once the bridge has been collected, returning false leaves the back
                        // event unhandled by this listener.
                        JsBridge host = weakReference != null ? weakReference.get() : null;
                        if (host == null){
                            return false;
                        }
                        if (this.callback != null) {
                            this.callback.deliver(NativeResponse.success());
                        }
                        // Returns true while the bridge is alive, even when no callback is stored.
                        return true;
                    }
                };
                mLifeCycleListenerWeakHashMap.put(host, listener);
                host.addLifeCycleListener(listener);

            } else {
                lifeCycleListenerWrapper.callback = callback;
            }
            // Answers the control request itself at once; back presses are reported separately
            // through the stored callback.
            callback.deliver(NativeResponse.success());
        } else {
            if (host != null && mLifeCycleListenerWeakHashMap != null) {
                // Removing from the map first keeps map and bridge in step; with no entry there is
                // nothing to unregister.
                LifeCycleListenerWrapper listener = mLifeCycleListenerWeakHashMap.remove(host);
                if (listener != null)
                    host.removeLifeCycleListener(listener);
            }
            callback.deliver(NativeResponse.success());
        }
    }

    @Override
    public void onDestroy(JsBridge host) {
        // Same cleanup as a control false call, run before the base class tears down its own
        // state.
        if (host != null && mLifeCycleListenerWeakHashMap != null) {
            LifeCycleListenerWrapper listener = mLifeCycleListenerWeakHashMap.remove(host);
            if (listener != null)
                host.removeLifeCycleListener(listener);
        }
        super.onDestroy(host);
    }

    @Override
    public void reset(JsBridge host) {
        if (host != null && mLifeCycleListenerWeakHashMap != null) {
            LifeCycleListenerWrapper listener = mLifeCycleListenerWeakHashMap.remove(host);
            if (listener != null)
                host.removeLifeCycleListener(listener);
        }
        super.reset(host);
    }
}
