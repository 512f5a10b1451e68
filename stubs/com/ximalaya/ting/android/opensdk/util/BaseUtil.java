/* Stand-in for the in-house open SDK's screen helper: height of a navigation bar that takes space at the bottom of the window. */
package com.ximalaya.ting.android.opensdk.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;
import android.view.View;

public class BaseUtil {

    private BaseUtil() {
    }

    /**
     * Returns the navigation bar height when the bar is shown below the app content (real screen
     * taller than the usable area), otherwise 0.
     */
    public static int getNavigationBarHeightIfRoom(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return 0;
        }
        try {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point real = new Point();
            Point usable = new Point();
            display.getRealSize(real);
            display.getSize(usable);
            if (real.y <= usable.y) {
                return 0;
            }
            View decor = activity.getWindow().getDecorView();
            int visibility = decor.getSystemUiVisibility();
            if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) {
                return 0;
            }
            Resources res = activity.getResources();
            int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
            int height = id > 0 ? res.getDimensionPixelSize(id) : 0;
            return Math.min(height, real.y - usable.y);
        } catch (Exception e) {
            return 0;
        }
    }
}
