/*
 * Binds ReadingsFragment's recycler view field and attaches a debounced click handler to the error
 * view that calls onErrorViewClick. It keeps the error view, so unbind can remove that listener
 * and clear the field exactly once.
 */
package com.ximalaya.ting.kid.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

public class ReadingsFragment_ViewBinding implements Unbinder {
    private ReadingsFragment target;
    /**
     * Kept only so unbind can remove the listener set in the constructor.
     */
    private View errorView;

    public ReadingsFragment_ViewBinding(final ReadingsFragment target, View source) {
        this.target = target;
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", XRecyclerView.class);
        View view;
        // The error view is required but has no field of its own; it is used only for its click
        // handler.
        view = Utils.findRequiredView(source, R.id.grp_real_error_view, "method 'onErrorViewClick'");
        errorView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onErrorViewClick();
            }
        });
    }

    /**
     * Clears the bound field and the error view's click handler. Unbinding twice throws, as in
     * ButterKnife.
     */
    @Override
    public void unbind() {
        ReadingsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared first, so a second unbind reaches the exception above.
        this.target = null;
        target.mRecyclerView = null;
        errorView.setOnClickListener(null);
        errorView = null;
    }
}
