/* Stand-in for Umeng push's PushAgent: keeps the notification settings and click handler it is given. No push
 * service is linked in, so register() reports failure to the callback on the main thread. */
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PushAgent {

    private static final String TAG = "PushAgent";
    private static PushAgent instance;

    private final Context context;
    private boolean notificationOnForeground = true;
    private String resourcePackageName;
    private UmengNotificationClickHandler clickHandler;
    private boolean pushCheck;
    private String notificationChannelName;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /**
     * Each setter only stores its value for the log line in register(); nothing here shows
     * notifications or calls the click handler, unlike the real PushAgent, where these settings
     * take effect.
     */
    public void setNotificationOnForeground(boolean show) {
        notificationOnForeground = show;
    }

    public void setResourcePackageName(String packageName) {
        resourcePackageName = packageName;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public void setPushCheck(boolean check) {
        pushCheck = check;
    }

    public void setNotificationChannelName(String name) {
        notificationChannelName = name;
    }

    public void register(final IUmengRegisterCallback callback) {
        Log.d(TAG, "register for " + context.getPackageName() + " (resources " + resourcePackageName
                + ", channel " + notificationChannelName + ", foreground " + notificationOnForeground
                + ", check " + pushCheck + ", click handler " + (clickHandler != null) + ")");
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure("-1", "push service not available");
            }
        });
    }
}
