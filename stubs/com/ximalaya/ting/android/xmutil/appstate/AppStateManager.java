/*
 * Stand-in for the in-house util library's app state tracker: counts started activities through
 * ActivityLifecycleCallbacks (registered when the first listener is added) and tells listeners when
 * the app goes to the foreground (0 -> 1 started) or background (1 -> 0).
 */
package com.ximalaya.ting.android.xmutil.appstate;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ximalaya.ting.android.xmutil.app.AppContextHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppStateManager {

    private static final List<AppStateListener> listeners = new CopyOnWriteArrayList<>();
    private static boolean registered;
    private static int startedCount;

    private AppStateManager() {
    }

    public static void addListener(AppStateListener listener) {
        if (listener == null) {
            return;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        ensureRegistered();
    }

    private static synchronized void ensureRegistered() {
        if (registered) {
            return;
        }
        Context context = AppContextHolder.getContext();
        if (!(context instanceof Application)) {
            return;
        }
        ((Application) context).registerActivityLifecycleCallbacks(new Callbacks());
        registered = true;
    }

    private static final class Callbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            if (startedCount == 1) {
                Intent intent = activity.getIntent();
                for (AppStateListener l : listeners) {
                    l.onForeground(intent);
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (startedCount > 0) {
                startedCount--;
                if (startedCount == 0) {
                    Intent intent = activity.getIntent();
                    for (AppStateListener l : listeners) {
                        l.onBackground(intent);
                    }
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
