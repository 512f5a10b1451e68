/*
 * Lays out a caller-owned list of key labels as full-width TextViews built in code, each 48dp
 * high. A tap reports the key label and its current adapter position. The list is held by
 * reference, and a null list shows no keys.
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

import java.util.List;

/**
 * Spelling keyboard: one key per entry; a tap reports the key.
 */
public class KeyboardAdapter extends RecyclerView.Adapter<KeyboardAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(String key, int position);
    }

    private final Context context;
    private final List<String> keys;
    private OnItemClickListener listener;

    public KeyboardAdapter(Context context, List<String> keys) {
        this.context = context;
        this.keys = keys;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setTextColor(Color.BLACK);
        return new Holder(textView);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // The label is captured at bind time, so the reported key is the one shown on the row.
        final String key = keys.get(position);
        holder.textView.setText(key);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up at tap time rather than taken from the bind argument,
                // because rows can move after binding. NO_POSITION (-1) means the row is being
                // removed, and that tap is dropped.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(key, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return keys == null ? 0 : keys.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView textView;

        Holder(TextView itemView) {
            super(itemView);
            textView = itemView;
        }
    }
}
