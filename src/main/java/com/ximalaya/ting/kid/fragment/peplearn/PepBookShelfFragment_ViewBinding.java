/*
 * Binds and releases PepBookShelfFragment's recycler view through ButterKnife's Unbinder: the
 * constructor finds the required view by id in the source view, and unbind clears the reference
 * again.
 */
package com.ximalaya.ting.kid.fragment.peplearn;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

public class PepBookShelfFragment_ViewBinding implements Unbinder {
    private PepBookShelfFragment target;

    public PepBookShelfFragment_ViewBinding(PepBookShelfFragment target, View source) {
        this.target = target;
        // Throws if the layout has no XRecyclerView under this id.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", XRecyclerView.class);
    }

    @Override
    public void unbind() {
        PepBookShelfFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.recyclerView = null;
    }
}
