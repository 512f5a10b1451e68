/*
 * Applies window-level display settings for activities and dialogs: immersive full-screen modes, a
 * transparent status bar, the requested screen orientation and animated window transparency. The
 * immersive methods write system UI visibility flags to the window's decor view. The enable and
 * disable immersive methods and setStatusBarTransparent do nothing below API 23.
 * animateWindowAlpha drives WindowAlphaListener, which writes each animated value into the
 * window's layout params.
 */
package com.ximalaya.ting.kid.util;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import com.ximalaya.ting.kid.baseutils.R;

public class WindowUtils {

    public static void enableImmersive(Activity activity) {
        enableImmersiveWindow(activity.getWindow());
    }

    public static void enableImmersiveWindow(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Builds one combined flag value (stable layout, hidden navigation, fullscreen, sticky
            // immersive, light status bar) that replaces the decor view's current flags entirely.
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            flag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.getDecorView().setSystemUiVisibility(flag);
        }
    }

    public static void disableImmersive(Activity activity) {
        disableImmersiveWindow(activity.getWindow());
    }

    public static void disableImmersiveWindow(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Reads the current flags and clears only the stable-layout, hide-navigation,
            // fullscreen and sticky bits. Every other bit is kept, including
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR set by enableImmersiveWindow.
            int flag = window.getDecorView().getSystemUiVisibility();
            flag &= ~(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            flag &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            window.getDecorView().setSystemUiVisibility(flag);
        }
    }

    public static boolean isLandscape(Activity activity) {
        // Uses the requested orientation, not the current one. SCREEN_ORIENTATION_UNSPECIFIED, for
        // example, returns false even when the screen is physically landscape.
        int orientation = activity.getRequestedOrientation();
        return (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                || (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                || (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    }

    public static void setDialogImmersive(Dialog dialog) {
        if (dialog != null && dialog.getWindow() != null) {
            // Passing the flag as its own mask changes only the FLAG_NOT_FOCUSABLE bit and leaves
            // the window's other flags alone.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // Unlike enableImmersiveWindow, this has no API-level check and also sets
            // LAYOUT_HIDE_NAVIGATION.
            dialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    public static void keepImmersiveOnUiChange(Activity activity, View view) {
        if (view != null) {
            // A view holds a single such listener, so this replaces any earlier one. On every
            // visibility change it re-applies the same flag set to the view and, when one exists,
            // to the activity's decor view.
            view.setOnSystemUiVisibilityChangeListener(visibility -> {
                view.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                if (activity != null && activity.getWindow() != null) {
                    activity.getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            });
        }
    }

    public static void setStatusBarTransparent(Activity activity) {
        if (activity != null && activity.getWindow() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setStatusBarColor only takes effect with FLAG_TRANSLUCENT_STATUS cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, which is why both flags are changed before
            // the color is applied.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public static void lockLandscape(Activity activity) {
        // Sensor landscape lets the device switch between both landscape directions.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public static void setLandscapeByRotation(Activity activity) {
        int orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        // ROTATION_90 maps to LANDSCAPE; ROTATION_0, ROTATION_180 and ROTATION_270 all map to
        // REVERSE_LANDSCAPE.
        if (activity.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_90) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        activity.setRequestedOrientation(orientation);
    }

    public static void lockPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static Animator animateWindowAlpha(Activity activity, float newValue) {
        // Starts from the window's current alpha. On a window at 1.0, a call with 0.5 animates 1.0
        // to 0.5, and a later call with 1.0 animates back.
        ValueAnimator animator = ValueAnimator.ofFloat(activity.getWindow().getAttributes().alpha, newValue)
                .setDuration(activity.getResources().getInteger(R.integer.popup_window_anim_duration));
        animator.setInterpolator(decelerateInterpolator);
        animator.addUpdateListener(new WindowAlphaListener(activity.getWindow()));
        animator.start();
        // The animator is returned already running, so the caller can cancel it or attach
        // listeners.
        return animator;
    }

    /**
     * A single interpolator instance, created when the class loads, is shared by every animation.
     */
    private static final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();

    public static class WindowAlphaListener implements ValueAnimator.AnimatorUpdateListener {

        private Window window;

        public WindowAlphaListener(Window window) {
            this.window = window;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            // Changing the params object alone does not update the window; setAttributes must
            // apply it on every frame.
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = value;
            window.setAttributes(params);
        }
    }

}
