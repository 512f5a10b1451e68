/*
 * Converts dp to pixels and reads the display size in pixels, preferring an activity's window
 * manager and falling back to the system service.
 */
package com.ximalaya.ting.android.tool.risk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * 屏幕相关的工具类
 */
public class ScreenUtils {
    public static int dp2px(Context context, float dp) {
        if (context == null) {
            // Without a context, density 1.5 is assumed and the result is truncated; for example,
            // 68 dp gives 102.
            return (int) (dp * 1.5);
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 68 dp at density 2.625 is 178.5, which gives
        // 179.
        return (int) (dp * scale + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        if (context == null) {
            // Returns 1 instead of 0 when there is no context or window manager.
            return 1;
        }
        WindowManager manager = getWindowManager(context);
        if (manager == null) {
            return 1;
        }
        Point point = new Point();
        manager.getDefaultDisplay().getSize(point);
        return point.y;
    }

    public static int getScreenWidth(Context context) {
        if (context == null) {
            return 1;
        }
        WindowManager manager = getWindowManager(context);
        if (manager == null) {
            return 1;
        }
        Point point = new Point();
        manager.getDefaultDisplay().getSize(point);
        return point.x;
    }

    private static WindowManager getWindowManager(Context context) {
        WindowManager windowManager = null;
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
            if (activity != null) {
                windowManager = activity.getWindowManager();
            }
        }
        // Non-activity contexts, or an activity with no window manager, use the WINDOW_SERVICE
        // system service.
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }
}
