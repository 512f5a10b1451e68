/*
 * Adds one static row inflated from item_class_update to a delegate-based list, or no row while
 * hidden; nothing is bound and the item is always null.
 */
package com.ximalaya.ting.kid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.adapter.delegate.DelegateItem;
import com.miroria.pad.tingkid.R;

public class CourseUpdateAdapter extends DelegateItem<Void, CourseUpdateAdapter.UpdateViewHolder> {

    private Context context;
    private boolean hidden;

    public CourseUpdateAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return hidden ? 0 : 1;
    }

    @Override
    public UpdateViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new UpdateViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_class_update, parent, false)
        );
    }

    @Override
    protected Void getItem(int position) {
        return null;
    }

    @Override
    protected void bindItem(UpdateViewHolder holder, int position, Void item) {
    }

    /**
     * Only the count changes here and no notification is sent, so the caller refreshes the list
     * after toggling this.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public static class UpdateViewHolder extends RecyclerView.ViewHolder {

        public UpdateViewHolder(View itemView) {
            super(itemView);
        }
    }
}
