/*
 * A LinearLayoutManager whose child layout pass cannot crash the app through an Exception. The
 * constructors only pass through to LinearLayoutManager; the guard in onLayoutChildren is the
 * single change, so measuring, scrolling and other callbacks still throw as usual.
 */
package com.ximalaya.ting.kid.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltalor.platform.utils.JaltalorLog;

/**
 * LinearLayoutManager that logs and swallows exceptions thrown while laying out children.
 */

public class FaultLinearLayoutManager extends LinearLayoutManager {

    public FaultLinearLayoutManager(Context context) {
        super(context);
    }

    public FaultLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public FaultLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            // The pass ends where it threw, so the list can show a partial layout until the next
            // layout request; Errors are not caught.
            JaltalorLog.warnWithThrowable("TingMajorTag", "FaultLinearLayout", e);
        }
    }
}
