/*
 * Shows text toasts from any thread by posting each request to a handler on the main looper. That
 * handler cancels the previous toast, builds a new one from the application context, passes it to
 * ToastHook.hookToast and shows it.
 */
package com.ximalaya.ting.kid.fragmentui.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

public class BaseToast {

    private Context context;
    private Toast toast;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (toast != null) {
                    // Cancelling first means a rapid series of calls leaves only the latest text
                    // on screen.
                    toast.cancel();
                }
                Object[] args = (Object[]) msg.obj;
                toast = Toast.makeText(context, (String) args[0], (boolean) args[1] ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                ToastHook.hookToast(toast);
                toast.show();
            }
        }
    };

    public BaseToast(Context context) {
        this.context = context.getApplicationContext();
    }

    public void showShort(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public void showToast(String msg, int duration) {
        if (msg == null) {
            return;
        }
        // Any duration other than Toast.LENGTH_LONG is shown short; for example, passing 5 yields
        // LENGTH_SHORT.
        handler.obtainMessage(0, new Object[]{msg, duration == Toast.LENGTH_LONG}).sendToTarget();
    }
}
