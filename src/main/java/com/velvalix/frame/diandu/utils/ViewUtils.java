/*
 * Static helpers for views and connectivity. Network checks read the active NetworkInfo from
 * ConnectivityManager, colours resolve through ContextCompat, protocol-relative URLs get an http
 * scheme, and fades use AlphaAnimation.
 */
package com.velvalix.frame.diandu.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.core.content.ContextCompat;

/**
 * 视图与网络状态小工具
 */
public class ViewUtils {

    private static NetworkInfo activeNetwork(Context context) {
        // The application context is used so no Activity is held. A null manager is treated as
        // having no network.
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // An active network that is still connecting counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * Gives the same result as isConnected. NetworkUtils.isNetworkAvailable also delegates to that
     * method.
     */
    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // True only when the active network is both connected and wifi; a connected mobile network
        // gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * Protocol-relative addresses ("//host/path") get "http:"; others are returned unchanged.
     */
    public static String formatUrl(String url) {
        if (url != null && url.startsWith("//")) {
            return "http:" + url;
        }
        return url;
    }

    /**
     * Fades the view in over duration ms; the caller makes it visible first.
     */
    public static void showWithAnim(View view, long duration) {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(duration);
        // The animation changes only the drawn alpha; it does not change visibility.
        view.startAnimation(animation);
    }

    /**
     * Fades the view out over duration ms and sets it GONE at the end.
     */
    public static void hideWithAnim(final View view, long duration) {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without this, the view would draw at full opacity again once the fade ends,
                // because the alpha change is not kept after the animation.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }
}
