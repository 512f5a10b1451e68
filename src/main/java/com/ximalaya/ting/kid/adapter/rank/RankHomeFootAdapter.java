/*
 * Supplies one static footer row, inflated from a layout that has nothing to bind.
 */
package com.ximalaya.ting.kid.adapter.rank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.adapter.delegate.DelegateItem;
import com.miroria.pad.tingkid.R;

public class RankHomeFootAdapter extends DelegateItem<String, RankHomeFootAdapter.FootHolder> {
    private Context context;

    public RankHomeFootAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new FootHolder(LayoutInflater.from(context).inflate(R.layout.item_rank_home_foot, parent, false));
    }

    @Override
    protected int getCount() {
        // Always exactly one row, whatever the data.
        return 1;
    }

    @Override
    protected String getItem(int position) {
        // No data backs this row, so null reaches bindItem, which ignores it.
        return null;
    }

    @Override
    public void bindItem(FootHolder holder, int position, String data) {

    }

    /**
     * The holder keeps no view references because nothing in the row changes.
     */
    static class FootHolder extends RecyclerView.ViewHolder {

        public FootHolder(View itemView) {
            super(itemView);
        }
    }
}
