/*
 * Tints its drawable with a skin color chosen by a numeric key: card title key 8001 unless the XML
 * attribute jaltalor_skinColorStyle names another. Every constructor calls initAttributes, which
 * reads the key and the click-effect flag and then applies the tint. The tint is applied again
 * after each setImageResource and after a press ends, and while pressed a darkened variant is
 * shown if the effect is on.
 */
package com.jaltalor.platform.ui.skin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.jaltalor.platform.dynamicpage.R;
import com.jaltalor.platform.dynamicpage.util.ColorUtils;
import com.jaltalor.platform.ui.skin.SkinManager;

/**
 * 支持皮肤图片
 */
public class SkinIconImageView extends AppCompatImageView {
    // 默认使用卡片标题颜色
    private int colorStyle = 8001;

    /**
     * 是否启用点击变色效果
     */
    private boolean clickEffectEnabled;

    public SkinIconImageView(Context context) {
        super(context);
        // With no attributes, parsing is skipped but the default 8001 tint is still applied.
        initAttributes(context, null);
    }

    public SkinIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public SkinIconImageView(Context context, AttributeSet attrs, int defStyleAttr) {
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
            clickEffectEnabled = typedArray.getBoolean(R.styleable.JaltalorSkin_jaltalor_clickEffectEnable, false);
            // A TypedArray must be recycled after use.
            typedArray.recycle();
        }
        refreshColor();
    }

    /**
     * 刷新控件颜色
     */
    public void refreshColor() {
        setColorFilter(SkinManager.getColor(colorStyle));
    }

    /**
     * 按压时切换为点击效果颜色
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        if (!clickEffectEnabled) {
            return;
        }
        if (pressed) {
            setColorFilter(ColorUtils.darken(SkinManager.getColor(colorStyle), 187));
        } else {
            // On release, the plain skin tint is restored.
            refreshColor();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Applies the tint again so the new icon shows the current skin color.
        refreshColor();
    }

}
