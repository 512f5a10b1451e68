/*
 * Adapter whose view type comes from each MultiItem, so the factory's createItemView receives that
 * type for each position.
 */
package com.jaltalor.platform.ui.base.adapter;

import android.content.Context;

/**
 * 描述: 多种item的RecyclerView Adapter.
 */
public abstract class MultiRecyclerAdapter extends BaseRecyclerAdapter<MultiItem> {

    public MultiRecyclerAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }
}
