/*
 * Colors its text from the skin package, using colorStyle normally and selectedColorStyle while
 * selected. Construction reads both keys and the click-effect flag, then sets the normal color.
 * setSelected switches between the two colors. With the click effect on, a press blends the
 * current state's color with the page background (key 1001), and release returns to that state's
 * color.
 */
package com.jaltalor.platform.ui.skin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.jaltalor.platform.dynamicpage.R;
import com.jaltalor.platform.dynamicpage.util.ColorUtils;
import com.jaltalor.platform.ui.skin.SkinManager;

/**
 * 支持皮肤文字
 */
public class SkinTextView extends AppCompatTextView {
    // 默认使用卡片标题颜色
    protected int colorStyle = 8001;
    /**
     * Defaults to the same key as colorStyle. Selected text looks unchanged unless
     * jaltalor_skinSelectedColorStyle is set.
     */
    protected int selectedColorStyle = 8001;
    /**
     * 是否启用点击变色效果
     */
    private boolean clickEffectEnabled;

    public SkinTextView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public SkinTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public SkinTextView(Context context, AttributeSet attrs, int defStyleAttr) {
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
            selectedColorStyle = typedArray.getInt(R.styleable.JaltalorSkin_jaltalor_skinSelectedColorStyle, selectedColorStyle);
            clickEffectEnabled = typedArray.getBoolean(R.styleable.JaltalorSkin_jaltalor_clickEffectEnable, false);
            typedArray.recycle();
        }
        // A new view starts out unselected, so it begins with the normal color.
        refreshTextColor();
    }

    /**
     * 刷新控件颜色
     */
    public void refreshTextColor() {
        setTextColor(SkinManager.getColor(colorStyle));
    }

    /**
     * 按压时将文字颜色与页面背景色混合
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        if (!clickEffectEnabled) {
            return;
        }
        if (pressed) {
            if(isSelected()) {
                // Example with the defaults: the 8001 color 0xFF5B3C37 is blended with the page
                // background 0xFFFFFFFF at weight 136.
                setTextColor(ColorUtils.blend(SkinManager.getColor(selectedColorStyle),SkinManager.getColor(1001), 136));
            } else {
                setTextColor(ColorUtils.blend(SkinManager.getColor(colorStyle),SkinManager.getColor(1001), 136));
            }
        } else {
            // Release chooses the color by selection state, so a selected item does not fall back
            // to the normal color.
            if(isSelected()) {
                setTextColor(SkinManager.getColor(selectedColorStyle));
            } else {
                refreshTextColor();
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if(selected){
            setTextColor(SkinManager.getColor(selectedColorStyle));
        } else {
            refreshTextColor();
        }
    }

}
