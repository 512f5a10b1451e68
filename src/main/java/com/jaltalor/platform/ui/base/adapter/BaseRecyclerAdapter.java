/*
 * Generic RecyclerView adapter that keeps an item list and gets item views and their layout params
 * from an ItemViewFactory, which the subclass supplies through createViewFactory.
 * onCreateViewHolder registers the adapter itself as each view's click listener. onBindViewHolder
 * passes the item to views that implement ItemBindable or ItemBinder and stores an ItemTag holding
 * the position and item on the view. onClick reads that tag back to report the click. addItem,
 * addItems and clearItems only change the list and do not notify the RecyclerView.
 */
package com.jaltalor.platform.ui.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView的Adapter的基类.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /** 数据源. */
    protected List<? super T> items = new ArrayList<>();
    /** 提供item的视图创建及每个item的大小. */
    protected ItemViewFactory viewFactory;
    protected final Context context;
    private OnItemClickListener2<T> onItemClickListener = null;
    /**
     * Passed to item views that implement ItemBinder on each bind, and only when it is non-null.
     */
    protected ItemBinder.ChildClickListener childClickListener;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        // createViewFactory runs inside this constructor, so a subclass implementation executes
        // before the subclass's own field initializers and must not rely on them.
        viewFactory = createViewFactory();
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void addItems(List<T> items) {
        this.items.addAll(items);
    }

    /**
     * 将点击事件分发给点击监听器.
     *
     * @param position 点击位置
     * @param view 点击的View
     * @param item 点击View对应的对象
     */
    public void dispatchItemClick(int position, View view, T item) {
        // Lets item views or subclasses report clicks through the same listener that onClick uses;
        // it does nothing when no listener is set.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(position, view, item);
        }
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    public List<? super T> getItems() {
        return items;
    }

    public T getItem(int position) {
        // The cast is unchecked because items is typed List<? super T>; position must lie in
        // 0..getItemCount()-1.
        return (T) items.get(position);
    }

    /**
     * 提供View的工厂接口.
     */
    public interface ItemViewFactory {
        View createItemView(int viewType);

        RecyclerView.LayoutParams createLayoutParams(RecyclerView.ViewHolder holder, int position);
    }

    public ItemBinder.ChildClickListener getChildClickListener() {
        return childClickListener;
    }

    /**
     * This takes effect on each item's next bind, because the listener is handed to views only in
     * onBindViewHolder.
     */
    public BaseRecyclerAdapter setChildClickListener(ItemBinder.ChildClickListener childClickListener) {
        this.childClickListener = childClickListener;
        return this;
    }

    public BaseRecyclerAdapter setOnItemClickListener(OnItemClickListener2<T> listener) {
        this.onItemClickListener = listener;
        return this;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A recycled view keeps the params from its first bind unless shouldUpdateLayoutParams
        // returns true; a null result from the factory leaves the current params in place.
        if (holder.itemView.getLayoutParams() == null || shouldUpdateLayoutParams()) {
            RecyclerView.LayoutParams lp = viewFactory.createLayoutParams(holder, position);
            if (lp != null) {
                holder.itemView.setLayoutParams(lp);
            }
        }

        T item = (T) items.get(position);
        ItemTag tag = new ItemTag<>(position, item);
        if (holder.itemView instanceof ItemBindable) {
            ((ItemBindable) holder.itemView).bindData(position, item);
        }
        if (childClickListener != null && holder.itemView instanceof ItemBinder) {
            ((ItemBinder) holder.itemView).bindItemListener(childClickListener, position);
        }
        // onClick casts getTag to ItemTag, so every bound view must carry this tag before it can
        // be clicked.
        holder.itemView.setTag(tag);
    }

    /**
     * Override to return true when item size depends on position or data, so that params are
     * rebuilt on every bind.
     */
    protected boolean shouldUpdateLayoutParams() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            // The tag holds the position from the most recent bind, not a live adapter position.
            ItemTag tag = (ItemTag) v.getTag();
            onItemClickListener.onItemClick(tag.position, v, (T) tag.item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = viewFactory.createItemView(viewType);
        v.setOnClickListener(this);
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public static class ItemTag<T> {
        private final int position;
        private final T item;

        public ItemTag(int position, T item) {
            this.position = position;
            this.item = item;
        }
    }

    public interface OnItemClickListener2<T> {
        void onItemClick(int position, View view, T item);
    }

    protected abstract ItemViewFactory createViewFactory();

    /**
     * Gives each item full width and content height; subclasses still implement createItemView.
     */
    public static abstract class DefaultLayoutProvider implements ItemViewFactory {

        @Override
        public RecyclerView.LayoutParams createLayoutParams(RecyclerView.ViewHolder holder, int position) {
            return new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT);
        }
    }
}
