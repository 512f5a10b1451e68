/*
 * Exposes a DelegateAdapterManager to RecyclerView by forwarding the item count, view type, holder
 * creation and binding to it, so all section logic lives in the manager and its delegates.
 */
package com.ximalaya.ting.kid.adapter.delegate;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 代理适配器
 */
public class DelegateRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds no list of its own, so counts and types are recomputed from the manager on every call.
     */
    private DelegateAdapterManager manager;

    public DelegateRecyclerAdapter(DelegateAdapterManager manager) {
        this.manager = manager;
    }

    @Override
    public int getItemCount() {
        return manager.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return manager.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
        manager.bindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        return manager.createViewHolder(parent, viewType);
    }
}
