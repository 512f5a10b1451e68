/* Stand-in for GSYVideoPlayer's OrientationUtils: follows the device sensor and turns the activity between portrait
 * and landscape while enabled. */
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;

public class OrientationUtils {

    private static final String TAG = "OrientationUtils";

    private final Activity activity;
    private final View videoPlayer;
    private OrientationEventListener listener;
    private int screenType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private boolean enable = true;

    public OrientationUtils(Activity activity, View videoPlayer) {
        this.activity = activity;
        this.videoPlayer = videoPlayer;
        listener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int rotation) {
                onRotation(rotation);
            }
        };
        listener.enable();
    }

    private void onRotation(int rotation) {
        if (!enable || rotation == OrientationEventListener.ORIENTATION_UNKNOWN || activity.isFinishing()) {
            return;
        }
        boolean autoRotate = Settings.System.getInt(activity.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        if (!autoRotate) {
            return;
        }
        int target;
        if (rotation <= 30 || rotation >= 330) {
            target = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (rotation >= 240 && rotation <= 300) {
            target = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (rotation >= 60 && rotation <= 120) {
            target = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else {
            return;
        }
        if (target != screenType) {
            screenType = target;
            activity.setRequestedOrientation(target);
            Log.d(TAG, "screen type " + target + " for " + videoPlayer);
        }
    }

    /** Switches the sensor-driven rotation on or off. */
    public void setEnable(boolean enable) {
        this.enable = enable;
        if (listener == null) {
            return;
        }
        if (enable) {
            listener.enable();
        } else {
            listener.disable();
        }
    }

    /** The ActivityInfo orientation last applied (SCREEN_ORIENTATION_LANDSCAPE is 0). */
    public int getScreenType() {
        return screenType;
    }

    /** Stops listening to the sensor for good. */
    public void releaseListener() {
        if (listener != null) {
            listener.disable();
            listener = null;
        }
        enable = false;
    }
}
