package com.ximalaya.ting.kid.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import com.ximalaya.ting.kid.service.ConfigService;

/**
 * Setup shared by the activities that are started outside the main activity's fragment stack.
 */
public class ActivityUtils {

    /**
     * Applies the screen orientation chosen in settings (0: landscape, 1: portrait, anything
     * else: follow the device).
     */
    public static void setup(Activity activity) {
        switch (ConfigService.getInstance().getScreenOrientation()) {
            case 0:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case 1:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            default:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
        }
    }

    /**
     * For input activities: the window resizes above the soft keyboard, which is shown at once.
     */
    public static void setupWindow(Activity activity) {
        setup(activity);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
