/*
 * Works out whether the system's notification text is dark, so notification layouts can be chosen
 * to match. It builds a throwaway notification with a known title, inflates its standard content
 * view, finds the title TextView in that tree and compares its text color with black. The answer
 * is worked out on the first call and cached for the process. When there is no content view or no
 * title view it falls back to black, which counts as dark.
 */
package com.ximalaya.ting.kid.playerservice.internal.remote;

import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

/**
 * 通知栏颜色
 */
public class NotificationColors {

    /**
     * Null until the first isDarkText call; later calls return it without inflating anything.
     */
    private static Boolean cachedIsDark;
    /**
     * Marker text used both as the placeholder title and as the value findTitleView searches for,
     * so the two must stay equal.
     */
    private static String titleText = "notification_title";
    private static String contentText = "notification_content";

    private static Notification buildPlaceholderNotification(Context context) {
        // Stays 0 when the lookup throws, and getIdentifier also yields 0 when no drawable of that
        // name exists.
        int smallIconId = 0;
        try {
            Resources r = context.getResources();
            smallIconId = r.getIdentifier("notification_default",
                    "drawable", context.getPackageName());
        } catch (Exception e) {
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(smallIconId);
        builder.setContentTitle(titleText);
        builder.setContentText(contentText);
        return builder.build();
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals the
     * marker title, or null if none matches.
     */
    private static TextView findTitleView(ViewGroup parent) {

        if (parent == null) {
            return null;
        }

        for (int i = 0, n = parent.getChildCount(); i < n; i++) {
            View child = parent.getChildAt(i);
            if (child instanceof TextView) {
                if (((TextView) child).getText().equals(titleText)) {
                    return (TextView) child;
                }
            } else if (child instanceof ViewGroup) {
                TextView result = findTitleView((ViewGroup) child);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    private static int getNotificationTextColor(Context context) {
        Notification testNotification = buildPlaceholderNotification(context);
        if (testNotification.contentView == null) {
            return Color.BLACK;
        }
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The remote views are inflated into a detached LinearLayout only to read the resulting
        // views; nothing is shown.
        ViewGroup vg = (ViewGroup) testNotification.contentView.apply(context, linearLayout);
        TextView titleView = findTitleView(vg);
        if (titleView == null) {
            return Color.BLACK;
        }
        return titleView.getCurrentTextColor();
    }

    public static synchronized boolean isDarkText(Context context) {
        if (cachedIsDark == null) {
            cachedIsDark = isSimilarColor(Color.BLACK, getNotificationTextColor(context));
        }
        return cachedIsDark;
    }

    /**
     * Uses the Euclidean distance over the RGB channels, with a threshold of 180. Black against
     * white gives sqrt(3 x 255²) ≈ 441.7, so they are not similar. Black against gray
     * (100,100,100) gives ≈ 173.2, so that gray counts as dark text.
     */
    private static boolean isSimilarColor(int baseColor, int otherColor) {
        baseColor = baseColor | 0xFF000000;
        otherColor = otherColor | 0xFF000000;
        int diffR = Color.red(baseColor) - Color.red(otherColor);
        int diffG = Color.green(baseColor) - Color.green(otherColor);
        int diffB = Color.blue(baseColor) - Color.blue(otherColor);
        double dis = Math.sqrt(diffR * diffR + diffG * diffG + diffB * diffB);
        return dis < 180.0;
    }

}
