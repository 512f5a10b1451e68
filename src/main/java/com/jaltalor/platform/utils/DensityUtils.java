package com.jaltalor.platform.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

/**
 * Small shared helpers: dp conversion with the application's (possibly rescaled) metrics, screen
 * sizes, lenient number parsing, emptiness and network checks, plus the test-mode switch.
 */
public class DensityUtils {

    /**
     * Test mode, switched on at start when the mode time is valid and flipped from the test page.
     */
    private static volatile boolean enabled;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void setTestMode(boolean testMode) {
        enabled = testMode;
    }

    /**
     * Suffix for the test-mode route. It is empty only while test mode is on, so the plain route
     * name matches only then.
     */
    public static String getModeSuffix() {
        return enabled ? "" : "_disabled";
    }

    private static Resources resources() {
        Context context = AppContext.getContext();
        return context != null ? context.getResources() : Resources.getSystem();
    }

    /**
     * Rounds to the nearest pixel.
     */
    public static int dp2px(float dp) {
        return (int) (dp * resources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Height of the system status bar, or 0 when the platform has no such dimension.
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Parses a decimal int; null, blank or malformed text gives 0.
     */
    public static int parseInt(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long parseLong(String text) {
        if (text == null) {
            return 0L;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static float parseFloat(String text) {
        if (text == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public static int toInt(String text) {
        return parseInt(text);
    }

    public static int toIntSafe(String text) {
        return parseInt(text);
    }

    public static long toLong(String text) {
        return parseLong(text);
    }

    /**
     * The text itself, or "" for null.
     */
    public static String toText(String text) {
        return text == null ? "" : text;
    }

    /**
     * Trims surrounding blanks from a link; null gives "".
     */
    public static String normalizeUrl(String url) {
        return url == null ? "" : url.trim();
    }

    public static boolean isNetworkAvailable(Context context) {
        return com.ximalaya.ting.kid.baseutils.network.NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Local date and time, e.g. "2024-05-01 08:30:00".
     */
    public static String formatTime(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(timeMillis));
    }

    public static String getCurrentTimeString() {
        return formatTime(System.currentTimeMillis());
    }

    /**
     * One line for logs: component, flags and each extra as key=value.
     */
    public static String describeIntent(Intent intent) {
        if (intent == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("component=").append(intent.getComponent())
                .append(", flags=0x").append(Integer.toHexString(intent.getFlags()));
        Bundle extras = intent.getExtras();
        if (extras != null) {
            sb.append(", extras={");
            boolean first = true;
            for (String key : extras.keySet()) {
                if (!first) {
                    sb.append(", ");
                }
                first = false;
                sb.append(key).append('=').append(extras.get(key));
            }
            sb.append('}');
        }
        return sb.toString();
    }

    private DensityUtils() {
    }
}
