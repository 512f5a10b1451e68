/*
 * Item views implement this to receive the adapter's child-click listener with their bound
 * position.
 */
package com.jaltalor.platform.ui.base.adapter;

import android.view.View;

/**
 * 用于将RecyclerView.Adapter的ChildClickListener传递给条目View.
 */
public interface ItemBinder {

    void bindItemListener(ChildClickListener listener, int position);

    interface ChildClickListener {
        void onChildClick(View v, int position);
    }
}
