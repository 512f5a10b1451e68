/*
 * A LinearLayout that adjusts child sizes from design dimensions. Constructors pull an optional
 * mode, which selects min and max design sizes from MODES, and an optional Calculator class name
 * from XML. The getters prefer those values and otherwise ask a DesignSizeSupport injected through
 * setDesignSizeSupport, returning null when none is set. On each runtime measure, AutoLayoutHelper
 * adjusts the children before LinearLayout measures them, using rules each child's LayoutParams
 * parsed from its own attributes.
 */
package com.ximalaya.ting.autolayout;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ximalaya.ting.autolayout.design.DesignSize;
import com.ximalaya.ting.autolayout.design.DesignSizeSupport;
import com.ximalaya.ting.autolayout.utils.AutoLayoutHelper;
import com.ximalaya.ting.autolayout.utils.ReflectUtils;
import com.ximalaya.ting.autosize.R;

/**
 * 添加自适应缩放的LinearLayout
 */
public class AutoLinearLayout extends LinearLayout implements DesignSizeSupport, AutoLayoutHelper.AutoLayoutContainer {

    /**
     * Helper tied to this container and invoked from onMeasure.
     */
    private AutoLayoutHelper autoLayoutHelper = new AutoLayoutHelper(this);

    /**
     * Used only when the corresponding local field is null. It is null until setDesignSizeSupport
     * assigns it.
     */
    private DesignSizeSupport designSizeSupport;

    private DesignSize minDesignSize = null; // 设计尺寸最小的设备尺寸设计图的尺寸
    private DesignSize maxDesignSize = null; // 设计尺寸最大的设备尺寸设计图的尺寸
    private Calculator calculator; // 计算缩放因子的方法

    public AutoLinearLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public AutoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AutoLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * Every constructor ends here. A null AttributeSet skips all reads, leaving the calculator and
     * both sizes null.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoLayout);
            // A missing attribute yields -1, which the index check rejects.
            int autoLayoutMode = a.getInt(R.styleable.AutoLayout_auto_layout_mode, -1);
            String calculatorClassName = a.getString(R.styleable.AutoLayout_auto_layout_calculator);
            // The TypedArray is released only after both values have been copied out.
            a.recycle();
            // Valid indices run from 0 to MODES.length - 1. Any other value leaves min and max
            // unset, deferring them to designSizeSupport.
            if (autoLayoutMode >= 0 && autoLayoutMode < DesignSizeSupport.MODES.length) {
                DesignSizeSupport designSize = DesignSizeSupport.MODES[autoLayoutMode];
                minDesignSize = designSize.getMinDesignSize();
                maxDesignSize = designSize.getMaxDesignSize();
            }
            if (calculatorClassName != null) {
                // The class name from XML is instantiated reflectively. The cast throws
                // ClassCastException if that class does not implement Calculator.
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
        // The calculator from the own attribute wins. Otherwise designSizeSupport is asked, and
        // null results when it is absent.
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
        // Falls back to designSizeSupport independently of the min getter.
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
        // The helper is skipped in edit mode. At runtime it goes first, so LinearLayout's measure
        // works on the adjusted children.
        if (!isInEditMode()) {
            autoLayoutHelper.adjustChildren(this);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setDesignSizeSupport(DesignSizeSupport designSizeSupport) {
        this.designSizeSupport = designSizeSupport;
    }

    public static class LayoutParams extends LinearLayout.LayoutParams implements AutoLayoutHelper.AutoLayoutParams {

        private ScaleHandlerList autoLayoutInfo;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Scale rules come from the same attrs the LinearLayout.LayoutParams constructor read.
            // The object is stored once and returned as is.
            autoLayoutInfo = AutoLayoutHelper.parseAutoLayoutInfo(context, attrs);
        }

        @Override
        public ScaleHandlerList getAutoLayoutInfo() {
            return autoLayoutInfo;
        }
    }
}
