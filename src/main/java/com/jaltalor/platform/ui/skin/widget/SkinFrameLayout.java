/*
 * Paints the layout background with the skin color that SkinManager.getColor returns for
 * skinColorStyle. Each constructor ends in parseAttributes, which may read the key from XML and
 * then calls applySkinColor, so the color is set as soon as the view exists. Calling
 * applySkinColor again asks SkinManager for the color once more with the same key.
 */
package com.jaltalor.platform.ui.skin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jaltalor.platform.dynamicpage.R;
import com.jaltalor.platform.ui.skin.SkinManager;

/**
 * 皮肤化布局 - FrameLayout.
 */
public class SkinFrameLayout extends FrameLayout {

    /**
     * Style key passed to SkinManager.getColor. It is kept when no attributes are given or the XML
     * leaves jaltalor_skinColorStyle unset.
     */
    private int skinColorStyle = 8001;

    public SkinFrameLayout(Context context) {
        super(context);

        parseAttributes(context, null);
    }

    public SkinFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public SkinFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(context, attrs);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        if(attrs != null){
            // The defStyle given to the three-argument constructor is not passed here, so it
            // cannot change the style key.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.JaltalorSkin);

            skinColorStyle = a.getInt(R.styleable.JaltalorSkin_jaltalor_skinColorStyle, skinColorStyle);

            // Recycling comes after the read; the array must not be touched afterwards.
            a.recycle();
        }

        applySkinColor();
    }


    /**
     * 应用默认皮肤颜色.
     */
    public void applySkinColor() {

        setBackgroundColor(SkinManager.getColor(skinColorStyle));
    }
}
