/*
 * Static toast factories that build a toast but do not show it. Each overload ends in
 * Toast.makeText with the application context, and the String variants without a duration use
 * Toast.LENGTH_SHORT.
 */
package com.velvalix.frame.diandu.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具，提示都挂在应用上下文上
 */
public class ToastUtils {

    public static Toast makeText(Context context, String text) {
        return makeText(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast makeText(Context context, String text, int duration) {
        // Passing the application context keeps the toast from holding the caller's activity. A
        // null context throws NullPointerException here.
        return Toast.makeText(context.getApplicationContext(), text, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context.getApplicationContext(), resId, duration);
    }

    public static Toast create(Context context, String text) {
        return makeText(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast createWithDuration(Context context, String text, int duration) {
        return makeText(context, text, duration);
    }
}
