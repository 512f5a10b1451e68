/*
 * Lists age groups as single-choice text labels and tracks which one is selected. Tapping a label
 * reads its AgeGroup from the view tag and makes it the selection. It then rebinds every row, so
 * only the group equal to the selection is drawn selected with the white text color. Only after
 * that does it notify the OnItemClickListener.
 */
package com.ximalaya.ting.kid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.domain.model.account.AgeGroup;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class StageAdapter extends RecyclerView.Adapter<StageAdapter.StageViewHolder> {

    private Context context;
    private List<AgeGroup> groups;
    /**
     * Null until the first click, so no row is drawn selected; rows are compared to it with
     * equals.
     */
    private AgeGroup selectedGroup;
    private OnItemClickListener itemClickListener;

    public StageAdapter(Context context) {
        this.context = context;
        groups = new ArrayList<>(6);
    }

    /**
     * The selection and redraw happen before the listener runs, so the adapter already shows the
     * new choice when the listener is called.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AgeGroup group = (AgeGroup) view.getTag();
            setSelectedGroup(group);
            if (itemClickListener != null) {
                itemClickListener.onItemClick(group);
            }
        }
    };

    private void setSelectedGroup(AgeGroup group) {
        selectedGroup = group;
        // Refreshes every row because the previously selected row's position is not stored.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(StageViewHolder holder, int position) {
        AgeGroup group = groups.get(position);
        holder.itemView.setTag(group);
        holder.label.setText(group.getDisplayName());
        // The selected flag and the text color come from the same equals test, so a recycled label
        // never keeps the state of its earlier group.
        holder.label.setSelected(group.equals(selectedGroup));
        holder.label.setTextColor(
                group.equals(selectedGroup) ?
                        ContextCompat.getColor(context, R.color.xn_white)
                        : ContextCompat.getColor(context, R.color.primary_text_light)
        );
    }

    @Override
    public StageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StageViewHolder holder = new StageViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_stage, parent, false)
        );
        // The listener is attached once per created holder; the group it acts on comes from the
        // tag set in each bind.
        holder.itemView.setOnClickListener(clickListener);
        return holder;
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    public interface OnItemClickListener {

        void onItemClick(AgeGroup ageGroup);
    }

    public static class StageViewHolder extends RecyclerView.ViewHolder {

        public TextView label;

        public StageViewHolder(View itemView) {
            super(itemView);
            // The root of item_stage must itself be a TextView, or this cast throws
            // ClassCastException.
            label = (TextView) itemView;
        }
    }
}
