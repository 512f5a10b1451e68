package com.ximalaya.ting.kid.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.b.b;
import butterknife.b.c;

import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

/**
 * Binds mRecyclerView and sends clicks on the error view to onErrorViewClick.
 */
public class ReadingsFragment_ViewBinding implements Unbinder {
    public ReadingsFragment_ViewBinding(final ReadingsFragment target, View source) {
        target.mRecyclerView = c.c(source, R.id.recycler_view, "field 'mRecyclerView'", XRecyclerView.class);
        View view;
        // No field keeps this view; it is looked up only to attach the click listener.
        view = c.b(source, R.id.grp_real_error_view, "method 'onErrorViewClick'");
        view.setOnClickListener(new b() {
            @Override
            public void a(View v) {
                target.onErrorViewClick();
            }
        });
    }

}
