/*
 * A ConstraintLayout that scales its children against design sizes. Each constructor reads an
 * optional mode and an optional calculator class from XML. The three getters return those values,
 * or else whatever a DesignSizeSupport passed to setDesignSizeSupport supplies, or else null. Each
 * onMeasure first hands the container to AutoLayoutHelper and then runs the normal
 * ConstraintLayout measure. The helper works from scale rules that the nested LayoutParams parsed
 * when each child was inflated.
 */
package com.ximalaya.ting.autolayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ximalaya.ting.autolayout.design.DesignSize;
import com.ximalaya.ting.autolayout.design.DesignSizeSupport;
import com.ximalaya.ting.autolayout.utils.AutoLayoutHelper;
import com.ximalaya.ting.autolayout.utils.ReflectUtils;
import com.ximalaya.ting.autosize.R;

public class AutoConstraintLayout extends ConstraintLayout implements DesignSizeSupport, AutoLayoutHelper.AutoLayoutContainer {

    /**
     * Helper bound to this container. Its adjustChildren is invoked from onMeasure.
     */
    private final AutoLayoutHelper autoLayoutHelper = new AutoLayoutHelper(this);

    /**
     * Fallback consulted by each getter only when this layout's own attribute left the matching
     * field null. It stays null until setDesignSizeSupport is called.
     */
    private DesignSizeSupport designSizeSupport;

    private DesignSize minDesignSize = null; // 设计尺寸最小的设备尺寸设计图的尺寸
    private DesignSize maxDesignSize = null; // 设计尺寸最大的设备尺寸设计图的尺寸
    private Calculator calculator; // 计算缩放因子的方法

    public AutoConstraintLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public AutoConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public AutoConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Called from every constructor. With null attrs, as in the code-only constructor, nothing is
     * read, so all three fields stay null and every getter defers to designSizeSupport.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoLayout);
            // -1 is returned when the attribute is absent, and the range check below rejects it.
            int autoLayoutMode = a.getInt(R.styleable.AutoLayout_auto_layout_mode, -1);
            String calculatorClassName = a.getString(R.styleable.AutoLayout_auto_layout_calculator);
            // Recycling is safe here because both values were already copied into locals.
            a.recycle();
            // The mode is an index into MODES. Any value below 0, or equal to or above
            // MODES.length, leaves both sizes null.
            if (autoLayoutMode >= 0 && autoLayoutMode < DesignSizeSupport.MODES.length) {
                DesignSizeSupport designSize = DesignSizeSupport.MODES[autoLayoutMode];
                minDesignSize = designSize.getMinDesignSize();
                maxDesignSize = designSize.getMaxDesignSize();
            }
            if (calculatorClassName != null) {
                // The named class is created by reflection and then cast. A class that does not
                // implement Calculator makes this cast throw ClassCastException during inflation.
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
        // Resolution order is the own attribute, then designSizeSupport, then null. The same order
        // applies to both design sizes.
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
        // Skipped in the layout editor preview. Otherwise it runs before super.onMeasure, so the
        // measure pass sees whatever the helper changed on the children.
        if (!isInEditMode()) {
            autoLayoutHelper.adjustChildren(this);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setDesignSizeSupport(DesignSizeSupport designSizeSupport) {
        this.designSizeSupport = designSizeSupport;
    }

    //添加对Android ConstraintLayout的支持
    public static class LayoutParams extends ConstraintLayout.LayoutParams implements AutoLayoutHelper.AutoLayoutParams {

        private ScaleHandlerList autoLayoutInfo;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Parsed once from the same attrs the superclass constructor read. getAutoLayoutInfo
            // hands back this same object on every call.
            autoLayoutInfo = AutoLayoutHelper.parseAutoLayoutInfo(context, attrs);
        }

        @Override
        public ScaleHandlerList getAutoLayoutInfo() {
            return autoLayoutInfo;
        }
    }
}
