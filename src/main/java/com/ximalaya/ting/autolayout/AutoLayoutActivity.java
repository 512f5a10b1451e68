/*
 * An activity base class whose layout inflation swaps four standard container tags for their
 * auto-scaling versions. It answers both design-size getters from getDesignSizeSupport, which
 * subclasses may override.
 */
package com.ximalaya.ting.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ximalaya.ting.autolayout.design.DesignSize;
import com.ximalaya.ting.autolayout.design.DesignSizeSupport;

/**
 * 继承此Activity的子类布局文件顶层可以使用各自的AutoXXXXLayout
 */
public abstract class AutoLayoutActivity extends AppCompatActivity implements DesignSizeSupport {

    /**
     * Defaults to DesignSizeSupport.DEFAULT. Both design-size getters route through this method.
     */
    protected DesignSizeSupport getDesignSizeSupport() {
        return DesignSizeSupport.DEFAULT;
    }

    @Override
    public DesignSize getMaxDesignSize() {
        return getDesignSizeSupport().getMaxDesignSize();
    }

    @Override
    public DesignSize getMinDesignSize() {
        return getDesignSizeSupport().getMinDesignSize();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = null;
        // Tag names must match exactly. The plain names cover the framework layouts, while
        // ConstraintLayout needs its fully qualified androidx name.
        if (name.equals("FrameLayout")) {
            view = new AutoFrameLayout(context, attrs);
        }
        if (name.equals("LinearLayout")) {
            view = new AutoLinearLayout(context, attrs);
        }
        if (name.equals("RelativeLayout")) {
            view = new AutoRelativeLayout(context, attrs);
        }
        if (name.equals("androidx.constraintlayout.widget.ConstraintLayout")) {
            view = new AutoConstraintLayout(context, attrs);
        }
        if (view != null) {
            return view;
        }
        // Any other tag falls through to the default inflation path.
        return super.onCreateView(name, context, attrs);
    }
}
