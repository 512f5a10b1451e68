/*
 * Lists knowledge videos in an inflated row layout, each name shown in tv_video_name. The player
 * mode is fixed in the constructor and passed unchanged with every tap, along with the tapped
 * Knowledges, so one adapter serves one mode. setData keeps the caller's list by reference and
 * does not notify. Until setData is called the count is zero.
 */
package com.velvalix.frame.diandu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvalix.frame.diandu.R;
import com.velvalix.frame.diandu.bean.Knowledges;

import java.util.List;

/**
 * 知识讲解视频列表。mode is the player type the tapped video is played with (0 video id, 1 local
 * path) and is handed to the click listener.
 */
public class MathVideoAdapter extends RecyclerView.Adapter<MathVideoAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(Knowledges knowledges, int mode);
    }

    private final Context context;
    private final int mode;
    private List<Knowledges> data;
    private OnItemClickListener listener;

    public MathVideoAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    public void setData(List<Knowledges> data) {
        this.data = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_dd_math_video, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The item is captured at bind time, so a tap reports the video the row showed when it was
        // last bound.
        final Knowledges knowledges = data.get(position);
        holder.nameText.setText(knowledges.getName());
        // The listener is looked up on each tap, so one set after binding still works; with none
        // set, the tap does nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(knowledges, mode);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;

        ViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_video_name);
        }
    }
}
