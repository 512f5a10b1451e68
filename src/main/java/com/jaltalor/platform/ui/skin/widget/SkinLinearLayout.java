/*
 * Skinned LinearLayout whose background is SkinManager.getColor for skinColorStyle, with an
 * optional pressed effect. Constructors run parseAttributes, which reads the style key and the
 * click-effect flag from XML and then applies the color. After that, dispatchSetPressed switches
 * between a darkened color while pressed and the plain skin color on release.
 */
package com.jaltalor.platform.ui.skin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jaltalor.platform.dynamicpage.R;
import com.jaltalor.platform.dynamicpage.util.ColorUtils;
import com.jaltalor.platform.ui.skin.SkinManager;

/**
 * 皮肤化布局 - LinearLayout.
 */
public class SkinLinearLayout extends LinearLayout {

    /**
     * Style key for SkinManager.getColor; it keeps its default when the XML gives no value.
     */
    private int skinColorStyle = 8001;
    /**
     * False unless the XML sets jaltalor_clickEffectEnable; the code-only constructor leaves it off.
     */
    private boolean clickEffectEnabled;

    public SkinLinearLayout(Context context) {
        super(context);

        parseAttributes(context, null);
    }

    public SkinLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public SkinLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(context, attrs);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        if(attrs != null){
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.JaltalorSkin);

            skinColorStyle = a.getInt(R.styleable.JaltalorSkin_jaltalor_skinColorStyle, skinColorStyle);
            clickEffectEnabled = a.getBoolean(R.styleable.JaltalorSkin_jaltalor_clickEffectEnable, false);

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

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // The super call runs first, so the framework still propagates the pressed state when the
        // effect is off.
        super.dispatchSetPressed(pressed);
        if(!clickEffectEnabled){
            return;
        }

        if(pressed){
            // Reads the skin color again on each press and passes it with 187 to
            // ColorUtils.darken, so a skin change between presses is picked up.
            setBackgroundColor(ColorUtils.darken(SkinManager.getColor(skinColorStyle), 187));
        }else{
            // Release restores the undarkened skin color through the same path used at
            // construction.
            applySkinColor();
        }
    }
}
