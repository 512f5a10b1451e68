package com.ximalaya.ting.autolayout.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.ting.autolayout.Calculator;
import com.ximalaya.ting.autolayout.LayoutScalable;
import com.ximalaya.ting.autolayout.ScaleHandlerList;
import com.ximalaya.ting.autolayout.design.DesignSize;
import com.ximalaya.ting.autolayout.design.DesignSizeSupport;
import com.ximalaya.ting.autolayout.handler.ScaleHandler;
import com.ximalaya.ting.autosize.R;

/**
 * Scales the children of an auto layout: each child's design values (read from its layout
 * attributes) are multiplied by the container's scale factor before the container measures.
 */
public class AutoLayoutHelper {

    /**
     * A layout whose children are scaled. Its design sizes and calculator may come from its own
     * attributes or from a DesignSizeSupport set on it.
     */
    public interface AutoLayoutContainer extends DesignSizeSupport {

        void setDesignSizeSupport(DesignSizeSupport designSizeSupport);
    }

    /**
     * Layout params carrying the scale handlers parsed from a child's attributes.
     */
    public interface AutoLayoutParams {
        ScaleHandlerList getAutoLayoutInfo();
    }

    /**
     * Compares the screen width with the design widths: narrower than the smallest draft shrinks
     * by screen / draft, wider than the largest draft grows by screen / draft, and anything in
     * between keeps the design values as they are.
     */
    private static final Calculator DEFAULT_CALCULATOR = new Calculator() {
        @Override
        public float computeScale(Context context, DesignSizeSupport params) {
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            DesignSize min = params.getMinDesignSize();
            DesignSize max = params.getMaxDesignSize();
            if (min != null && min.getWidth() > 0 && screenWidth < min.getWidth()) {
                return (float) screenWidth / min.getWidth();
            }
            if (max != null && max.getWidth() > 0 && screenWidth > max.getWidth()) {
                return (float) screenWidth / max.getWidth();
            }
            return 1f;
        }
    };

    private final AutoLayoutContainer container;

    public AutoLayoutHelper(AutoLayoutContainer container) {
        this.container = container;
    }

    /**
     * Applies the current scale to every child with auto layout params, and tells children that
     * scale their own content (LayoutScalable) about it.
     */
    public void adjustChildren(ViewGroup host) {
        float scale = computeScale(host.getContext());
        for (int i = 0, n = host.getChildCount(); i < n; i++) {
            View child = host.getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof AutoLayoutParams) {
                ScaleHandlerList info = ((AutoLayoutParams) params).getAutoLayoutInfo();
                if (info != null) {
                    info.applyScale(child, scale);
                }
            }
            if (child instanceof LayoutScalable) {
                ((LayoutScalable) child).setLayoutScale(scale);
            }
        }
    }

    /**
     * Design sizes come from the container when it has any, else from an activity that supplies
     * them, else from DesignSizeSupport.DEFAULT.
     */
    private float computeScale(Context context) {
        DesignSizeSupport support;
        if (container.getMinDesignSize() != null || container.getMaxDesignSize() != null) {
            support = container;
        } else if (context instanceof DesignSizeSupport) {
            support = (DesignSizeSupport) context;
        } else {
            support = DesignSizeSupport.DEFAULT;
        }
        Calculator calculator = container.getCalculator();
        if (calculator == null) {
            calculator = DEFAULT_CALCULATOR;
        }
        return calculator.computeScale(context, support);
    }

    /**
     * Reads the child's design values (layout_auto_width, layout_auto_height, layout_auto_margin,
     * layout_auto_padding, layout_auto_textSize). Returns null when it has none.
     */
    public static ScaleHandlerList parseAutoLayoutInfo(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoLayout_Layout);
        ScaleHandlerList list = new ScaleHandlerList();
        boolean any = false;
        if (a.hasValue(R.styleable.AutoLayout_Layout_layout_auto_width)) {
            list.addHandler(new WidthHandler(a.getDimension(R.styleable.AutoLayout_Layout_layout_auto_width, 0)));
            any = true;
        }
        if (a.hasValue(R.styleable.AutoLayout_Layout_layout_auto_height)) {
            list.addHandler(new HeightHandler(a.getDimension(R.styleable.AutoLayout_Layout_layout_auto_height, 0)));
            any = true;
        }
        if (a.hasValue(R.styleable.AutoLayout_Layout_layout_auto_margin)) {
            list.addHandler(new MarginHandler(a.getDimension(R.styleable.AutoLayout_Layout_layout_auto_margin, 0)));
            any = true;
        }
        if (a.hasValue(R.styleable.AutoLayout_Layout_layout_auto_padding)) {
            list.addHandler(new PaddingHandler(a.getDimension(R.styleable.AutoLayout_Layout_layout_auto_padding, 0)));
            any = true;
        }
        if (a.hasValue(R.styleable.AutoLayout_Layout_layout_auto_textSize)) {
            list.addHandler(new TextSizeHandler(a.getDimension(R.styleable.AutoLayout_Layout_layout_auto_textSize, 0)));
            any = true;
        }
        a.recycle();
        return any ? list : null;
    }

    private static class WidthHandler implements ScaleHandler {
        private final float designValue;

        WidthHandler(float designValue) {
            this.designValue = designValue;
        }

        @Override
        public void scale(View view, float scale) {
            view.getLayoutParams().width = Math.round(designValue * scale);
        }
    }

    private static class HeightHandler implements ScaleHandler {
        private final float designValue;

        HeightHandler(float designValue) {
            this.designValue = designValue;
        }

        @Override
        public void scale(View view, float scale) {
            view.getLayoutParams().height = Math.round(designValue * scale);
        }
    }

    private static class MarginHandler implements ScaleHandler {
        private final float designValue;

        MarginHandler(float designValue) {
            this.designValue = designValue;
        }

        @Override
        public void scale(View view, float scale) {
            if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                int margin = Math.round(designValue * scale);
                ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(margin, margin, margin, margin);
            }
        }
    }

    private static class PaddingHandler implements ScaleHandler {
        private final float designValue;

        PaddingHandler(float designValue) {
            this.designValue = designValue;
        }

        @Override
        public void scale(View view, float scale) {
            int padding = Math.round(designValue * scale);
            view.setPadding(padding, padding, padding, padding);
        }
    }

    private static class TextSizeHandler implements ScaleHandler {
        private final float designValue;

        TextSizeHandler(float designValue) {
            this.designValue = designValue;
        }

        @Override
        public void scale(View view, float scale) {
            if (view instanceof TextView) {
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, designValue * scale);
            }
        }
    }
}
