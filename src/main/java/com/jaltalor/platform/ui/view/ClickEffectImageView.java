/*
 * Darkens the image while the view is pressed, unless the enablePressedEffect attribute is false.
 * Each constructor reads that attribute once, and every later press change passes through
 * dispatchSetPressed, which sets or clears a filter built from the shared matrix.
 */
package com.jaltalor.platform.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.util.AttributeSet;

import com.jaltalor.platform.dynamicpage.R;
import com.jaltalor.platform.ui.view.exposure.ExposureImageView;

public class ClickEffectImageView extends ExposureImageView {

    /**
     * Scales red, green and blue to 70% and keeps alpha, so a pixel (200, 100, 50) draws as (140,
     * 70, 35).
     */
    public static final ColorMatrix pressedColorMatrix = new ColorMatrix(new float[]{
            0.7f, 0, 0, 0, 0,
            0, 0.7f, 0, 0, 0,
            0, 0, 0.7f, 0, 0,
            0, 0, 0, 1, 0});

    private boolean pressedEffectEnabled = true;

    public ClickEffectImageView(Context context) {
        super(context);
        loadAttributes(context, null);
    }

    public ClickEffectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public ClickEffectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
    }

    /**
     * 是否是支持按下效果
     *
     * @return true 支持 可以设置。
     */
    private boolean isPressedEffectEnabled() {
        return pressedEffectEnabled;
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.ClickEffectImageView);

            // The default true stays when the attribute is absent; with null attrs, as in the
            // one-argument constructor, nothing is read.
            pressedEffectEnabled = a.getBoolean(R.styleable.ClickEffectImageView_enablePressedEffect, pressedEffectEnabled);

            a.recycle();
        }
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        // On KitKat and earlier the image never changes on press.
        if (isPressedEffectEnabled() && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (pressed) {
                setColorFilter(new ColorMatrixColorFilter(pressedColorMatrix));
            } else {
                // This removes any color filter on the view, not only the pressed one.
                clearColorFilter();
            }
        }
    }
}
