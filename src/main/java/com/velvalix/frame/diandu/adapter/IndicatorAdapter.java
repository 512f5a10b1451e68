package com.velvalix.frame.diandu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velvalix.frame.diandu.bean.EvaluateSentence;

import java.util.List;

/**
 * One dot per sentence page; the current page's dot is highlighted.
 */
public class IndicatorAdapter extends RecyclerView.Adapter<IndicatorAdapter.Holder> {

    private final Context context;
    private final List<EvaluateSentence> sentences;
    private int selected;

    public IndicatorAdapter(Context context, List<EvaluateSentence> sentences) {
        this.context = context;
        this.sentences = sentences;
    }

    public void setSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        View dot = new View(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.leftMargin = size / 2;
        params.rightMargin = size / 2;
        dot.setLayoutParams(params);
        return new Holder(dot);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(position == selected ? Color.parseColor("#FF8A00") : Color.LTGRAY);
        holder.itemView.setBackground(drawable);
    }

    @Override
    public int getItemCount() {
        return sentences == null ? 0 : sentences.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
