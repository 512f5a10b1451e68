/*
 * Lists past search strings, one per row, and passes the tapped string to an OnItemClickListener.
 * Each bind stores the string as the row's tag, and one shared click handler reads that tag.
 */
package com.ximalaya.ting.kid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.listener.OnItemClickListener;
import com.miroria.pad.tingkid.R;

import java.util.List;

/**
 * 查询历史适配器
 */
public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter
    .HistoryViewHolder> {

    private Context context;
    private List<String> histories;
    /**
     * Reads the listener at click time, so a listener set after rows exist still applies; with
     * none set the tap is ignored.
     */
    private View.OnClickListener clickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener == null) {
                return;
            }
            itemClickListener.onItemClick((String) v.getTag());
        }
    };
    private OnItemClickListener<String> itemClickListener;

    public SearchHistoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        String data = histories.get(position);
        // The tag is reset each bind so a recycled row reports its current string.
        holder.itemView.setTag(data);
        holder.textView.setText(data);
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int
        viewType) {
        HistoryViewHolder holder = new HistoryViewHolder(LayoutInflater.from(context)
            .inflate(R.layout.item_search_his, parent, false));
        // The handler is attached once per holder because it reads the string from the tag.
        holder.itemView.setOnClickListener(clickHandler);
        return holder;
    }

    /**
     * Stores the list reference and rebinds every row; a null list yields zero rows.
     */
    public void setHistories(List<String> histories) {
        this.histories = histories;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<String> listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return histories == null ? 0 : histories.size();
    }

    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            // The inflated row itself must be a TextView for this cast.
            textView = (TextView) itemView;
        }
    }

}
