/*
 * List-adapter base over a list that subclasses set; a null list counts as empty, and each item's
 * id is its position.
 */
package com.jaltalor.platform.ui.base.adapter;

import android.widget.BaseAdapter;

import java.util.List;

public abstract class MyBaseAdapter<T> extends BaseAdapter {
    protected List<T> items;

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
