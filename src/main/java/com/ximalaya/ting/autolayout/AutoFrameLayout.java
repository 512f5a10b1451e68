/*
 * A FrameLayout variant of the auto-scaling container. XML attributes may fix a design-size mode
 * and a Calculator class for this layout. Values not fixed that way are taken from an externally
 * set DesignSizeSupport. Before every non-editor measure pass, AutoLayoutHelper adjusts the
 * children, using the per-child scale rules that the nested LayoutParams collected at inflation.
 */
package com.ximalaya.ting.autolayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ximalaya.ting.autolayout.design.DesignSize;
import com.ximalaya.ting.autolayout.design.DesignSizeSupport;
import com.ximalaya.ting.autolayout.utils.AutoLayoutHelper;
import com.ximalaya.ting.autolayout.utils.ReflectUtils;
import com.ximalaya.ting.autosize.R;

public class AutoFrameLayout extends FrameLayout implements DesignSizeSupport, AutoLayoutHelper.AutoLayoutContainer {

    /**
     * Helper created with this container. onMeasure drives it through adjustChildren.
     */
    private final AutoLayoutHelper autoLayoutHelper = new AutoLayoutHelper(this);

    /**
     * Secondary source for the calculator and both design sizes. It is used only where the
     * matching local field is null, and stays null until setDesignSizeSupport runs.
     */
    private DesignSizeSupport designSizeSupport;

    private DesignSize minDesignSize = null; // 设计尺寸最小的设备尺寸设计图的尺寸
    private DesignSize maxDesignSize = null; // 设计尺寸最大的设备尺寸设计图的尺寸
    private Calculator calculator; // 计算缩放因子的方法

    public AutoFrameLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public AutoFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public AutoFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Shared by all three constructors. When attrs is null nothing is read and the fields keep
     * their null defaults.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoLayout);
            // Defaults to -1 when the attribute is missing, which fails the range test below.
            int autoLayoutMode = a.getInt(R.styleable.AutoLayout_auto_layout_mode, -1);
            String calculatorClassName = a.getString(R.styleable.AutoLayout_auto_layout_calculator);
            a.recycle();
            // Only an index inside MODES copies that entry's minimum and maximum sizes. Anything
            // else leaves both null, so the getters fall back.
            if (autoLayoutMode >= 0 && autoLayoutMode < DesignSizeSupport.MODES.length) {
                DesignSizeSupport designSize = DesignSizeSupport.MODES[autoLayoutMode];
                minDesignSize = designSize.getMinDesignSize();
                maxDesignSize = designSize.getMaxDesignSize();
            }
            if (calculatorClassName != null) {
                // Reflection builds the class named in XML. If that class is not a Calculator,
                // this cast throws ClassCastException while the layout inflates.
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
        // Checks the local value first, then designSizeSupport, and returns null if neither yields
        // one.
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
        // Max and min are resolved separately, so one can come from this layout and the other from
        // designSizeSupport.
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
        // The preview editor skips the helper. At runtime the helper runs before super.onMeasure,
        // so the FrameLayout measure uses the adjusted children.
        if (!isInEditMode()) {
            autoLayoutHelper.adjustChildren(this);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setDesignSizeSupport(DesignSizeSupport designSizeSupport) {
        this.designSizeSupport = designSizeSupport;
    }

    //添加对Android FrameLayout的支持
    public static class LayoutParams extends FrameLayout.LayoutParams implements AutoLayoutHelper.AutoLayoutParams {

        private ScaleHandlerList autoLayoutInfo;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Reads the scale rules from the same attrs given to the FrameLayout.LayoutParams
            // constructor. The result is kept for later calls.
            autoLayoutInfo = AutoLayoutHelper.parseAutoLayoutInfo(context, attrs);
        }

        @Override
        public ScaleHandlerList getAutoLayoutInfo() {
            return autoLayoutInfo;
        }
    }
}
