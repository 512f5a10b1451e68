/*
 * Supplies a single footer row for a rank list that shows a count through a formatted string
 * resource; the count is fixed when the item is constructed.
 */
package com.ximalaya.ting.kid.adapter.rank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.adapter.delegate.DelegateItem;
import com.miroria.pad.tingkid.R;

public class RankFootAdapter extends DelegateItem<Integer, RankFootAdapter.CountHolder> {
    private Context context;
    private int count;

    public RankFootAdapter(Context context, int count) {
        this.context = context;
        this.count = count;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new CountHolder(LayoutInflater.from(context).inflate(R.layout.item_rank_foot, parent, false));
    }

    @Override
    protected Integer getItem(int position) {
        // Every position returns the count given to the constructor, because the section has only
        // one row.
        return this.count;
    }

    @Override
    public void bindItem(CountHolder holder, int position, Integer data) {
        // The count fills the format argument of the rank_only_show_top_ten string, for example 10
        // is placed into that text.
        holder.countView.setText(String.format(context.getString(R.string.rank_only_show_top_ten), data));
    }

    @Override
    protected int getCount() {
        // Always exactly one row, which the manager places after the sections registered before
        // it.
        return 1;
    }

    static class CountHolder extends RecyclerView.ViewHolder {
        TextView countView;

        public CountHolder(View itemView) {
            super(itemView);
            countView = itemView.findViewById(R.id.tv_rank_count);
        }
    }
}
