/*
 * Lists recorded takes as single TextView rows, each with the take number and its average volume.
 */
package com.velvalix.frame.diandu.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvalix.frame.diandu.bean.VoiceTestResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One row per recorded take: its number and average volume.
 */
public class VoiceTestAdapter extends RecyclerView.Adapter<VoiceTestAdapter.Holder> {

    private final Context context;
    /**
     * Own list, filled only by setData.
     */
    private final List<VoiceTestResult> data = new ArrayList<>();

    public VoiceTestAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the contents and redraws all rows; null leaves the list empty.
     */
    public void setData(List<VoiceTestResult> results) {
        data.clear();
        if (results != null) {
            data.addAll(results);
        }
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(textView);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        VoiceTestResult result = data.get(position);
        // The index is zero-based, so it is shown plus one, and the volume gets one decimal: index
        // 0 with volume 52.34 reads 第1句  平均音量 52.3 dB.
        holder.textView.setText(String.format(Locale.CHINA, "第%d句  平均音量 %.1f dB", result.getIndex() + 1, result.getVolume()));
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
