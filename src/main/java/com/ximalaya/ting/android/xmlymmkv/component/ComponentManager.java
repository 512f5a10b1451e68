/*
 * Acts as the per-process entry point for binding to the value-info service and routing
 * value-change events. A single RecordStore is shared by both controllers; it holds the keys being
 * listened to, which other processes update through updateListenRecords, and a flag that keeps
 * receiver registration to one. Change events pass the record check before reaching
 * RegisterController. Binding goes through BindController.
 */
package com.ximalaya.ting.android.xmlymmkv.component;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.ximalaya.ting.android.xmlymmkv.component.controller.BindController;
import com.ximalaya.ting.android.xmlymmkv.component.controller.RegisterController;
import com.ximalaya.ting.android.xmlymmkv.component.store.RecordStore;
import com.ximalaya.ting.android.xmlymmkv.d.OperationType;

import java.util.List;

public class ComponentManager {

    private BindController bindController;

    private RegisterController registerController;

    /**
     * Shared by both lazily created controllers, so records and flags seen by binding and by
     * dispatch are the same.
     */
    private RecordStore recordStore = new RecordStore();

    private ComponentManager() {

    }

    /**
     * The holder class is initialised on first call, giving one instance per process.
     */
    public static ComponentManager getInstance() {
        return InstanceHolder.instance;
    }

    private BindController getBindController() {
        if (bindController == null) {
            bindController = new BindController(recordStore);
        }
        return bindController;
    }

    private RegisterController getRegisterController() {
        if (registerController == null) {
            registerController = new RegisterController(recordStore);
        }
        return registerController;
    }

    public boolean bindService(Context context, String serviceClazzName) {
        // Only the application context itself is accepted, checked by identity, so an Activity
        // context returns false without binding.
        if (context == null || !(context == context.getApplicationContext())
                || serviceClazzName == null) {
            return false;
        }
        return getBindController().bind(context, serviceClazzName);
    }

    /**
     * Dispatches only keys present in the records, and never with force, so unrecorded keys are
     * dropped silently.
     */
    public void notifyValueChanged(String processName, String key, OperationType type) {
        if (recordStore.getRecords().contains(key)) {
            dispatchValueChange(processName, key, type, false);
        }
    }

    public boolean dispatchValueChange(String processName, String key, OperationType type, boolean force) {
        // With force true the record check is skipped, so any non-null key is dispatched; the
        // result tells whether dispatch happened.
        if (key == null || !(force || recordStore.getRecords().contains(key))) {
            return false;
        }
        getRegisterController().dispatch(processName, key, type, force);
        return true;
    }

    public void registerControlReceiver(Context context) {
        if (context == null || (context != context.getApplicationContext())) {
            return;
        }
        // compareAndSet lets only the first call on this instance register the receiver; later
        // calls return before sending another introduction.
        if (!recordStore.registeredFlag().compareAndSet(false, true)) {
            return;
        }
        IntentFilter intentFilter = MmkvControlBroadCastReceiver.createIntentFilter(context);
        if (intentFilter != null) {
            // From Android 13 the receiver is registered as not exported, so only broadcasts from
            // this app reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(new MmkvControlBroadCastReceiver(), intentFilter,
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(new MmkvControlBroadCastReceiver(), intentFilter);
            }
        }
        // Sent even when no filter could be built, once registration has been claimed.
        MmkvControlBroadCastReceiver.sendIntroductionBroadcast(context);
    }

    public void updateListenRecords(String processName, List<String> allRecords) {
        recordStore.updateRecords(processName, allRecords);
    }

    private static class InstanceHolder {
        private final static ComponentManager instance = new ComponentManager();
    }
}
