/*
 * A base for analytics fragments shown as child tabs, with no action button and a left-aligned,
 * unpadded title.
 */
package com.ximalaya.ting.kid.fragment;

import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.ximalaya.ting.kid.AnalyticFragment;
import com.ximalaya.ting.kid.R;

public abstract class TabbedFragment extends AnalyticFragment {
    @Override
    protected boolean hasActionButton() {
        return false;
    }

    @Override
    protected boolean isChildFragment() {
        return true;
    }

    @Override
    protected void onTitleTextReady(TextView textView) {
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setPadding(0, 0, 0, 0);
        // The font_18 size is given in raw pixels, taken from the resolved dimension resource.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.font_18));
    }
}
