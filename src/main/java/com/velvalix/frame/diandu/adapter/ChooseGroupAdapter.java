/*
 * Renders a caller-owned list of evaluation groups as inflated rows, each with its name in
 * tv_group_name, and reports taps by position. The list is held by reference, not copied, so the
 * caller's edits show once the adapter is notified. The protected constructor lets subclasses use
 * another row layout, which must still contain tv_group_name.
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
import com.velvalix.frame.diandu.bean.EvaluateGroup;

import java.util.List;

/**
 * 测评组列表，每项显示组名，点击回调位置
 */
public class ChooseGroupAdapter extends RecyclerView.Adapter<ChooseGroupAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final List<EvaluateGroup> groups;
    private final Context context;
    private final int itemLayout;
    private OnItemClickListener listener;

    public ChooseGroupAdapter(List<EvaluateGroup> groups, Context context) {
        this(groups, context, R.layout.item_dd_choose_group);
    }

    protected ChooseGroupAdapter(List<EvaluateGroup> groups, Context context, int itemLayout) {
        this.groups = groups;
        this.context = context;
        this.itemLayout = itemLayout;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, so the row gets layout params from its XML.
        View view = LayoutInflater.from(context).inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.nameText.setText(groups.get(position).getName());
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The holder's current position is read at tap time, so it stays right if rows
                // shift after binding. It can be NO_POSITION (-1) while the item is being removed.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;

        ViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_group_name);
        }
    }
}
