/*
 * Wraps a toast's internal message handler, reached through reflection on the private mTN field
 * and its mHandler field, so that exceptions raised while the toast dispatches messages are logged
 * instead of propagating. The two fields are looked up once in the static initializer. If that
 * lookup fails they stay null, and hookToast only logs.
 */
package com.ximalaya.ting.kid.fragmentui.internal;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Field;

public class ToastHook {

    private static Field tnField;
    private static Field handlerField;

    static {
        try {
            tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            handlerField = tnField.getType().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
        } catch (Exception e) {
            Log.w("ToastUtil", "fragment hook", e);
        }
    }

    /**
     * On API 24 and 25, replaces the toast's internal handler with one that
     * swallows exceptions thrown while dispatching messages.
     */
    public static void hookToast(Toast toast) {
        int version = Build.VERSION.SDK_INT;
        if (version < Build.VERSION_CODES.N ||
                version > Build.VERSION_CODES.N_MR1) {
            Log.v("ToastUtil", "fragment version " + version);
            return;
        }
        if (tnField == null || handlerField == null) {
            Log.w("ToastUtil", "fragment hook null " + tnField + "， " + handlerField);
            return;
        }
        try {
            Object tn = tnField.get(toast);
            Handler handler = (Handler) handlerField.get(tn);
            // The wrapper is created with Handler's no-argument constructor, so it uses the looper
            // of the thread calling hookToast; BaseToast calls it on the main thread.
            handlerField.set(tn, new SafeHandler(handler));
        } catch (Exception e) {
            Log.w("ToastUtil", "fragment hook", e);
        }
    }

    private static class SafeHandler extends Handler {

        private Handler handler;

        public SafeHandler(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // super.dispatchMessage ends in handleMessage below, which hands the message to
                // the original handler, so that handler's work runs inside this try block.
                super.dispatchMessage(msg);
            } catch (Exception e) {
                Log.w("ToastUtil", "fragment dispatchMessage", e);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            handler.handleMessage(msg);
        }
    }
}
