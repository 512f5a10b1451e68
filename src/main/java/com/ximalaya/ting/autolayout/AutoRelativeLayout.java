/*
 * A RelativeLayout that applies design-size-based scaling to its children. An XML mode attribute
 * can pin min and max design sizes from MODES, and an XML class name can pin a Calculator.
 * Otherwise the getters consult a DesignSizeSupport set from outside, returning null if none.
 * AutoLayoutHelper adjusts children ahead of each runtime measure, using the per-child rules
 * parsed into the nested LayoutParams.
 */
package com.ximalaya.ting.autolayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ximalaya.ting.autolayout.design.DesignSize;
import com.ximalaya.ting.autolayout.design.DesignSizeSupport;
import com.ximalaya.ting.autolayout.utils.AutoLayoutHelper;
import com.ximalaya.ting.autolayout.utils.ReflectUtils;
import com.ximalaya.ting.autosize.R;

public class AutoRelativeLayout extends RelativeLayout implements DesignSizeSupport, AutoLayoutHelper.AutoLayoutContainer {

    /**
     * Helper constructed with this container. onMeasure calls its adjustChildren.
     */
    private final AutoLayoutHelper autoLayoutHelper = new AutoLayoutHelper(this);

    /**
     * Fallback for values this layout's attributes did not set. It stays null until
     * setDesignSizeSupport.
     */
    private DesignSizeSupport designSizeSupport;

    private DesignSize minDesignSize = null; // 设计尺寸最小的设备尺寸设计图的尺寸
    private DesignSize maxDesignSize = null; // 设计尺寸最大的设备尺寸设计图的尺寸
    private Calculator calculator; // 计算缩放因子的方法

    public AutoRelativeLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public AutoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public AutoRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * All constructors call this. Without attrs nothing is read, so every getter relies on
     * designSizeSupport.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoLayout);
            // The absent attribute gives -1, which the check below treats as no mode.
            int autoLayoutMode = a.getInt(R.styleable.AutoLayout_auto_layout_mode, -1);
            String calculatorClassName = a.getString(R.styleable.AutoLayout_auto_layout_calculator);
            a.recycle();
            // Only indices from 0 up to MODES.length - 1 copy a mode's sizes. Out-of-range values
            // leave them null.
            if (autoLayoutMode >= 0 && autoLayoutMode < DesignSizeSupport.MODES.length) {
                DesignSizeSupport designSize = DesignSizeSupport.MODES[autoLayoutMode];
                minDesignSize = designSize.getMinDesignSize();
                maxDesignSize = designSize.getMaxDesignSize();
            }
            if (calculatorClassName != null) {
                // Instantiates the XML-named class by reflection. A non-Calculator class makes the
                // cast throw ClassCastException during inflation.
                calculator = (Calculator) ReflectUtils.newInstance(calculatorClassName);
            }
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    public Calculator getCalculator() {
        // The order is the local value, then designSizeSupport, then null.
        if (calculator != null) {
            return calculator;
        }
        if (designSizeSupport != null) {
            return designSizeSupport.getCalculator();
        }
        return null;
    }

    @Override
    public DesignSize getMaxDesignSize() {
        // Resolved separately from the min size, so the two may come from different sources.
        if (maxDesignSize != null) {
            return maxDesignSize;
        }
        if (designSizeSupport != null) {
            return designSizeSupport.getMaxDesignSize();
        }
        return null;
    }

    @Override
    public DesignSize getMinDesignSize() {
        if (minDesignSize != null) {
            return minDesignSize;
        }
        if (designSizeSupport != null) {
            return designSizeSupport.getMinDesignSize();
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Not run in the layout editor. At runtime it precedes super.onMeasure, so RelativeLayout
        // measures the adjusted children.
        if (!isInEditMode()) {
            autoLayoutHelper.adjustChildren(this);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setDesignSizeSupport(DesignSizeSupport designSizeSupport) {
        this.designSizeSupport = designSizeSupport;
    }

    //添加对Android RelativeLayout的支持
    public static class LayoutParams extends RelativeLayout.LayoutParams implements AutoLayoutHelper.AutoLayoutParams {

        private ScaleHandlerList autoLayoutInfo;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Parses scale rules from the same attrs the RelativeLayout.LayoutParams constructor
            // used, and keeps the result for getAutoLayoutInfo.
            autoLayoutInfo = AutoLayoutHelper.parseAutoLayoutInfo(context, attrs);
        }

        @Override
        public ScaleHandlerList getAutoLayoutInfo() {
            return autoLayoutInfo;
        }
    }
}
