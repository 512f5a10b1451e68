package com.ximalaya.ting.kid.baseutils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/**
 * Picks a context that image loading can safely be bound to. A context that wraps an Activity
 * is unwrapped to it; a finishing or destroyed Activity is replaced by the application context.
 */
public class ContextUtils {

    /**
     * Walks the ContextWrapper chain to the Activity. A context with no Activity behind it is
     * returned as given.
     */
    public static Context unwrap(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return c;
            }
            Context base = ((ContextWrapper) c).getBaseContext();
            if (base == null || base == c) {
                break;
            }
            c = base;
        }
        return context;
    }

    public static Context resolveContext(Context context) {
        if (context == null) {
            return null;
        }
        Context c = unwrap(context);
        if (c instanceof Activity) {
            Activity activity = (Activity) c;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return activity.getApplicationContext();
            }
        }
        return c;
    }

    public static Context getSafeContext(Context context) {
        return resolveContext(context);
    }

    public static Context getValidContext(Context context) {
        return resolveContext(context);
    }

    public static Context ensureAlive(Context context) {
        return resolveContext(context);
    }

    public static Context resolveViewContext(View view) {
        return resolveContext(view.getContext());
    }

    public static Context getContextOfView(View view) {
        return resolveViewContext(view);
    }

    public static Context getContext(View view) {
        return resolveViewContext(view);
    }

    public static Context fromView(View view) {
        return resolveViewContext(view);
    }
}
