package com.jaltalor.platform.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * The platform's tab strip; its tabs, listeners and ViewPager binding are those of TabLayout.
 */
public class JaltalorTabLayout extends TabLayout {

    public JaltalorTabLayout(Context context) {
        super(context);
    }

    public JaltalorTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JaltalorTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
