/*
 * Combines several DelegateItem sections into one flat RecyclerView list, placing each section's
 * rows after the rows of the sections registered before it. Each delegate is stored under its
 * registration index, and that index also serves as its view type. getItemViewType,
 * createViewHolder and bindViewHolder therefore convert between a global position and a
 * section-local one by summing the counts of earlier sections. Exceptions thrown while binding are
 * caught, logged and reported through the optional DelegateListener.
 */
package com.ximalaya.ting.kid.adapter.delegate;

import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public class DelegateAdapterManager<VH extends RecyclerView.ViewHolder> {
    /**
     * Keyed 0 to n-1 in registration order, and each key is the view type handed to RecyclerView.
     */
    private SparseArrayCompat<DelegateItem<Object, VH>> delegates;
    /**
     * Total grid columns, which getSpanSize divides by each delegate's span size; it defaults to 1
     * for a linear list.
     */
    private int spanCount;
    private DelegateListener listener;

    public DelegateAdapterManager() {
        delegates = new SparseArrayCompat<>();
        spanCount = 1;
    }

    private void notifyError() {
        if (listener != null)
            listener.onError();
    }

    public DelegateAdapterManager addDelegate(DelegateItem<Object, VH> item) {
        try {
            // Storing each delegate under the current size keeps the keys contiguous, which the
            // position loops below rely on.
            int index = delegates.size();
            delegates.put(index, item);
        } catch (Exception e) {
            // Any exception while registering is rethrown as IllegalArgumentException naming the
            // item's class.
            throw new IllegalArgumentException(String.format("Please set the correct generic parameters on %s.", item.getClass().getName()));
        }
        return this;
    }

    public void clear() {
        delegates.clear();
    }

    public int getItemCount() {
        int itemCount = 0;
        for (int i = 0; i < delegates.size(); ++i) {
            itemCount += delegates.get(i).getCount();
        }
        return itemCount;
    }

    public int getItemViewType(int position) {
        int oldCount = 0;
        int newCount = 0;
        int viewType = 0;
        DelegateItem delegateItem = null;

        // Walks the sections and adds up their counts. For counts 1, 10, 1 and position 5, the
        // totals are 1 then 11, so the result is type 1 with oldCount 1 and local position 4.
        for (; viewType < delegates.size(); viewType++) {
            delegateItem = delegates.get(viewType);
            newCount += delegateItem.getCount();
            if (position < newCount) {
                // 开始赋值
                oldCount = newCount - delegateItem.getCount();
                break;
            }
        }

        // This can only be null when no delegate is registered.
        Objects.requireNonNull(delegateItem, "没有找到指定的代理适配器");
        position = position - oldCount;
        // A delegate may return its own view type for a local position, and -1 means the section
        // index is used instead.
        if (delegateItem.getSubPosition(position) != -1) {
            // 设置二次级的布局
            return delegateItem.getSubPosition(position);
        } else {
            // 正常布局
            return viewType;
        }
    }

    public int getSpanCount() {
        return spanCount;
    }

    public int getSpanSize(int position) {
        int res;
        try {
            DelegateItem item = delegates.get(getItemViewType(position));
            // 获取单个span_count所占用的size
            int size = item.getSpanSize() <= 0 ? 1 : item.getSpanSize();
            // With spanCount 4, a span size of 1 gives 4 and a span size of 2 gives 2; a zero or
            // negative size is treated as 1.
            return spanCount / size;
        } catch (Exception e) {
            e.printStackTrace();
            // If the lookup fails for any reason, the row takes the full spanCount.
            res = spanCount;
        }
        return res;
    }

    public void bindViewHolder(VH holder, int position) {
        int viewType = holder.getItemViewType();
        DelegateItem<Object, VH> delegateItem = delegates.get(viewType);

        int oldCount = 0;
        // Rebuilds the section offset from the view type, so the holder's view type must equal a
        // section index here.
        for (int i = 0; i < viewType; i++) {
            oldCount += delegates.get(i).getCount();
        }
        position = position - oldCount;

        try {
            Object data = delegateItem.getItem(position);
            delegateItem.bindItem(holder, position, data);
        } catch (Exception e) {
            e.printStackTrace();
            notifyError();
        }
    }

    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        DelegateItem delegateItem = delegates.get(viewType);
        Objects.requireNonNull(delegateItem, "没有找到指定的代理适配器");
        return delegateItem.createItemViewHolder(parent, viewType);
    }

    public void setDelegateListener(DelegateListener listener) {
        this.listener = listener;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public interface DelegateListener {
        void onError();
    }
}
