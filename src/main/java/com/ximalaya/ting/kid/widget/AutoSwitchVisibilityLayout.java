package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;

/**
 * Frame whose children are alternative states: showing one child hides all the others.
 */
public class AutoSwitchVisibilityLayout extends FrameLayout {

    public AutoSwitchVisibilityLayout(Context context) {
        super(context);
    }

    public AutoSwitchVisibilityLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSwitchVisibilityLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Makes the direct child with the given id visible and hides the rest.
     */
    public void showChild(@IdRes int id) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child.getId() == id ? View.VISIBLE : View.GONE);
        }
    }
}
