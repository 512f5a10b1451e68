/*
 * Lists ExampleStudyRecord rows. setRecords replaces the list and redraws every row. One click
 * listener, attached per holder, reads the record from the tag that onBindViewHolder sets on the
 * row. Each record's state is mapped to one of four labels.
 */
package com.ximalaya.ting.kid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.domain.model.example.ExampleStudyRecord;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per unit of the example course: number, unit and class titles and the study state.
 * Tapping a row reports its record.
 */
public class ExampleStudyProgressAdapter extends RecyclerView.Adapter<ExampleStudyProgressAdapter.RecordHolder> {

    private final Context context;
    private final OnStudyRecordClickListener listener;
    /**
     * Starts empty and setRecords never stores null, so the list is never null.
     */
    private List<ExampleStudyRecord> records = new ArrayList<>();

    /**
     * listener is final but may be null, so clicks are then ignored.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onStudyRecordClicked((ExampleStudyRecord) v.getTag());
            }
        }
    };

    public ExampleStudyProgressAdapter(Context context, OnStudyRecordClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A null list shows no rows.
     */
    public void setRecords(List<ExampleStudyRecord> records) {
        // The list is kept by reference, not copied.
        this.records = records == null ? new ArrayList<>() : records;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecordHolder holder = new RecordHolder(LayoutInflater.from(context).inflate(R.layout.item_example_study_record, parent, false));
        holder.itemView.setOnClickListener(clickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecordHolder holder, int position) {
        ExampleStudyRecord record = records.get(position);
        // The click listener reads this tag, so a recycled row reports the record it shows now.
        holder.itemView.setTag(record);
        // String.valueOf is needed because setText with an int would treat the number as a string
        // resource id.
        holder.noText.setText(String.valueOf(record.getNo()));
        holder.unitTitleText.setText(record.getUnitTitle());
        holder.classTitleText.setText(record.getClassTitle());
        int state = record.getState();
        // STATE_STUDIED and STATE_STUDIED_NOT_SIGN share the studied label. Any state matching
        // none of the constants, including an unknown value, falls through to the undo label.
        if (state == ExampleStudyRecord.STATE_SIGNED) {
            holder.stateText.setText(R.string.example_study_state_signed);
        } else if (state == ExampleStudyRecord.STATE_STUDIED || state == ExampleStudyRecord.STATE_STUDIED_NOT_SIGN) {
            holder.stateText.setText(R.string.example_study_state_studied);
        } else if (state == ExampleStudyRecord.STATE_CAN_SIGN) {
            holder.stateText.setText(R.string.example_study_state_can_sign);
        } else {
            holder.stateText.setText(R.string.example_study_state_undo);
        }
    }

    @Override
    public int getItemCount() {
        // records is never null, so it needs no null check.
        return records.size();
    }

    static class RecordHolder extends RecyclerView.ViewHolder {

        final TextView noText;
        final TextView unitTitleText;
        final TextView classTitleText;
        final TextView stateText;

        RecordHolder(View itemView) {
            super(itemView);
            noText = itemView.findViewById(R.id.txt_no);
            unitTitleText = itemView.findViewById(R.id.txt_unit_title);
            classTitleText = itemView.findViewById(R.id.txt_class_title);
            stateText = itemView.findViewById(R.id.txt_state);
        }
    }

    public interface OnStudyRecordClickListener {

        void onStudyRecordClicked(ExampleStudyRecord record);
    }
}
