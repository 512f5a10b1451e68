/*
 * Keeps an app-wide stack of live activities. A lifecycle callback pushes each activity when it is
 * created and removes it when it is destroyed, so the last element is the newest created activity
 * still alive. The single instance comes from a holder class that is loaded lazily.
 */
package com.ximalaya.ting.kid.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Stack;

public class ActivityStack {

    /**
     * Only creation and destruction are tracked, so the top is the newest created activity and not
     * necessarily the one currently resumed.
     */
    private final Stack<Activity> activityStack = new Stack<>();

    public static ActivityStack getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * An empty stack makes lastElement throw; the catch turns that into a null result for callers.
     */
    public Activity getTopActivity() {
        try {
            return activityStack.lastElement();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Must run before getTopActivity returns anything. Each call registers another callback, so
     * every activity would be pushed once per registration.
     */
    public void registerLifecycle(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                activityStack.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityStack.remove(activity);
            }
        });
    }

    private ActivityStack() {
    }

    /**
     * The JVM initializes this holder only on first access to INSTANCE, which gives lazy creation
     * without explicit locking.
     */
    private static class InstanceHolder {
        private static final ActivityStack INSTANCE = new ActivityStack();
    }

}
