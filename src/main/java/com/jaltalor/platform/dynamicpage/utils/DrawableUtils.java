package com.jaltalor.platform.dynamicpage.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Drawable helpers for the dynamic-page icons.
 */
public class DrawableUtils {

    /**
     * 双张图: one drawable showing normal while unselected and selected once its view is selected.
     * The bounds are taken from the normal drawable.
     */
    public static Drawable combine(Drawable normal, Drawable selected) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, selected);
        drawable.addState(new int[]{}, normal);
        drawable.setBounds(0, 0, normal.getIntrinsicWidth(), normal.getIntrinsicHeight());
        return drawable;
    }

    /**
     * Draws the drawable into a new bitmap of its intrinsic size (at least 1 x 1). A BitmapDrawable
     * gives its own bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
