/*
 * Fills its whole background with one skin color chosen by key: card title key 8001 unless
 * jaltalor_skinColorStyle is set. The color is applied at construction and again on each
 * refreshBackgroundColor call.
 */
package com.jaltalor.platform.ui.skin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.jaltalor.platform.dynamicpage.R;
import com.jaltalor.platform.ui.skin.SkinManager;

/**
 * 支持皮肤的View控件
 */
public class SkinView extends View {
    // 默认使用卡片标题颜色
    private int colorStyle = 8001;

    public SkinView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public SkinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public SkinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * 初始化XML属性
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.JaltalorSkin);
            colorStyle = typedArray.getInt(R.styleable.JaltalorSkin_jaltalor_skinColorStyle, colorStyle);
            typedArray.recycle();
        }
        refreshBackgroundColor();
    }

    /**
     * 刷新控件颜色
     */
    public void refreshBackgroundColor() {
        // setBackgroundColor swaps a non-color background set in XML for a plain color. An unknown
        // key gives a transparent background.
        setBackgroundColor(SkinManager.getColor(colorStyle));
    }
}
