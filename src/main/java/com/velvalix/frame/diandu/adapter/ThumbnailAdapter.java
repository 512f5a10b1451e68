/*
 * Shows one 48dp square text cell per page label and keeps one selected position, drawn with an
 * orange background and white text. setData copies the given list into an internal one,
 * setSelectedPosition moves the highlight by rebinding only the old and new cells, and a tap
 * reports the bound bean with its current position.
 */
package com.velvalix.frame.diandu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvalix.frame.diandu.bean.ThumbnailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Page strip: one cell per page with its page label; the selected page is highlighted.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(ThumbnailBean thumbnail, int position);
    }

    private final Context context;
    /**
     * Own list; later changes to the caller's list do not reach it.
     */
    private final List<ThumbnailBean> data = new ArrayList<>();
    private OnItemClickListener listener;
    /**
     * NO_POSITION (-1) means no cell is highlighted.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public ThumbnailAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Neither notifies nor resets the selection, so the caller refreshes the adapter; a selection
     * beyond the new size highlights nothing.
     */
    public void setData(List<ThumbnailBean> thumbnails) {
        data.clear();
        if (thumbnails != null) {
            data.addAll(thumbnails);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        // The range checks skip -1 and stale indices: moving from 3 to 5 rebinds both cells,
        // moving from -1 to 0 rebinds only cell 0.
        if (old >= 0 && old < data.size()) {
            notifyItemChanged(old);
        }
        if (position >= 0 && position < data.size()) {
            notifyItemChanged(position);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
        textView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        textView.setGravity(Gravity.CENTER);
        return new Holder(textView);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final ThumbnailBean thumbnail = data.get(position);
        holder.textView.setText(thumbnail.getTitle());
        boolean selected = position == selectedPosition;
        holder.textView.setBackgroundColor(selected ? Color.parseColor("#FF8A00") : Color.TRANSPARENT);
        holder.textView.setTextColor(selected ? Color.WHITE : Color.DKGRAY);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, while the bean is the one bound here.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(thumbnail, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView textView;

        Holder(TextView itemView) {
            super(itemView);
            textView = itemView;
        }
    }
}
