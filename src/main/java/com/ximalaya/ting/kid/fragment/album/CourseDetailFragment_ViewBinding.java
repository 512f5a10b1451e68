/*
 * Wires the fragment's error view, found by id in the inflated layout, so a click calls
 * onErrorViewClick; DebouncingOnClickListener drops rapid repeat clicks.
 */
package com.ximalaya.ting.kid.fragment.album;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miroria.pad.tingkid.R;

public class CourseDetailFragment_ViewBinding implements Unbinder {

    public CourseDetailFragment_ViewBinding(final CourseDetailFragment fragment, View source) {
        View view;

        // findRequiredView throws if source has no view with this id, so the layout must contain
        // it.
        view = Utils.findRequiredView(source, R.id.grp_real_error_view, "method 'onErrorViewClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onErrorViewClick();
            }
        });
    }

    @Override
    public void unbind() {
    }
}
