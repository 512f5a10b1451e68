/*
 * Supplies a single title row for one rank section and holds the title text, the Rank it belongs
 * to, and a click listener set after construction. The row disappears when the title is empty. A
 * tap passes the Rank to the listener through the view's tag.
 */
package com.ximalaya.ting.kid.adapter.rank;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.adapter.delegate.DelegateItem;
import com.ximalaya.ting.kid.domain.model.rank.Rank;
import com.miroria.pad.tingkid.R;

public class RankTitleAdapter extends DelegateItem<String, RankTitleAdapter.TitleHolder> {
    private Context context;
    private String title;
    private Rank rank;
    private View.OnClickListener clickListener;

    public RankTitleAdapter(Context context, String title, Rank rank) {
        this.context = context;
        this.title = title;
        this.rank = rank;
    }

    @Override
    protected int getCount() {
        // A null or empty title makes this section contribute zero rows, so the manager skips over
        // it.
        return TextUtils.isEmpty(title) ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new TitleHolder(LayoutInflater.from(context).inflate(R.layout.item_rank_title, parent, false));
    }

    @Override
    protected String getItem(int position) {
        return null;
    }

    @Override
    public void bindItem(TitleHolder holder, int position, String data) {
        // The Rank is stored in the tag so that one shared listener can tell which section was
        // tapped.
        holder.itemView.setTag(this.rank);
        // The listener may still be null if setClickListener has not been called, which leaves the
        // row without a click action.
        holder.itemView.setOnClickListener(this.clickListener);
        // For example, the title Hot is shown as Hot >.
        holder.titleView.setText(this.title + " >");
    }

    static class TitleHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public TitleHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_rank_title);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
