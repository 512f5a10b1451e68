/*
 * Base class for one section of a DelegateAdapterManager list. A section reports how many rows it
 * owns, returns and binds the data for a section-local position, and creates its view holder. It
 * may also override its span size or give a view type for each row.
 */
package com.ximalaya.ting.kid.adapter.delegate;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class DelegateItem<T, VH extends RecyclerView.ViewHolder> {

    /**
     * With the default of 1, the manager gives the row the whole spanCount.
     */
    protected int getSpanSize() {
        return 1;
    }

    protected abstract T getItem(int position);

    protected abstract int getCount();

    protected abstract void bindItem(VH holder, int position, T data);

    protected abstract RecyclerView.ViewHolder createItemViewHolder( ViewGroup parent, int viewType);

    /**
     * 同一个adapter如果包含了多种类型布局的adapter，可以再独立根据所需数量再添加一层获取指定布局类型的方法
     * 返回的是ViewType
     * <p>
     * see{@link DelegateAdapterManager#getItemViewType(int)},{@link DelegateAdapterManager#bindViewHolder(RecyclerView.ViewHolder, int)},{@link DelegateAdapterManager#createViewHolder(ViewGroup, int)}
     */
    protected int getSubPosition(int position) {
        // 默认不包含
        return -1;
    }
}
