/*
 * Base class for a single native action that page script can call, which also listens to the
 * bridge's lifecycle. doAction registers it with the bridge and records each result callback per
 * bridge. On reset, every recorded callback for that bridge is disabled so late results are
 * dropped. Callback2 gates delivery through its enabled flag.
 */
package com.ximalaya.ting.android.hybridview.provider;

import com.ximalaya.ting.android.hybridview.model.JsCmdArgs;

import hybrid.web.container.core.sdk.ContainerLifecycle;
import hybrid.web.container.core.sdk.JsBridge;
import hybrid.web.container.core.sdk.NativeResponse;

import java.util.LinkedList;
import java.util.WeakHashMap;

import org.json.JSONObject;

public abstract class JsAbility extends ContainerLifecycle.Listener {

    public static abstract class Callback2 {
        private boolean enabled = true;

        protected abstract void onResult(NativeResponse response);

        /**
         * Final so that subclasses cannot skip the enabled check.
         */
        public final void deliver(NativeResponse response) {
            if (isEnabled()) {
                onResult(response);
            }
        }

        /**
         * Disables the callback so that its results will not be delivered. This must be
         * called before the request finishes in order to prevent delivery of
         * the response.
         */
        protected void disable() {
            enabled = false;
        }

        protected boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * Bridges are weak keys, so the record for a bridge can disappear once nothing else holds that
     * bridge.
     */
    private WeakHashMap<JsBridge, LinkedList<Callback2>> callbackRecord = new WeakHashMap<>();

    /**
     * Records callback2 under this bridge and registers for the bridge's lifecycle. The callback
     * is neither called nor used here, so a subclass that overrides this method must run it for
     * reset to be able to disable that callback.
     */
    public void doAction(JsBridge bridge, JSONObject args, Callback2 callback2, String callBack) {
        bridge.registerLifecycleListener(this);
        LinkedList<Callback2> record = callbackRecord.get(bridge);
        if (record == null) {
            record = new LinkedList<Callback2>();
            callbackRecord.put(bridge, record);
        }
        record.add(callback2);
    }

    @Deprecated
    public NativeResponse doActionSync(JsBridge bridge, JsCmdArgs jsCmdArgs, String callbackKey) {
        return NativeResponse.fail();
    }

    @Override
    public void onDestroy(JsBridge bridge) {
        callbackRecord.remove(bridge);
    }

    @Override
    public void reset(JsBridge bridge) {
        // Removes the list and disables each callback in it. Callbacks recorded after this start a
        // new list.
        LinkedList<Callback2> callback2LinkedList = callbackRecord.remove(bridge);
        if (callback2LinkedList != null && callback2LinkedList.size() > 0) {
            for (Callback2 callback2 : callback2LinkedList) {
                if (callback2 != null) {
                    callback2.disable();
                }
            }
        }
    }

    protected boolean isUploadLogWhenCallH5() {
        return true;
    }
}
