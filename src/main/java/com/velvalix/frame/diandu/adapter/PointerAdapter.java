/*
 * Draws one small round dot per entry of the sentence list, coloured by whether it is the current
 * page, has a score, or neither. onCreateViewHolder builds a plain sized View, and
 * onBindViewHolder gives it a new oval background each time from the list and index that
 * updateSentences sets.
 */
package com.velvalix.frame.diandu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velvalix.frame.diandu.bean.EvaluateSentence;

import java.util.List;

/**
 * One dot per page: the current page is orange, evaluated sentences green, the rest grey.
 */
public class PointerAdapter extends RecyclerView.Adapter<PointerAdapter.Holder> {

    private final Context context;
    /**
     * Replaced as a whole by updateSentences; a null list gives zero dots.
     */
    private List<EvaluateSentence> sentences;
    /**
     * Index of the dot drawn orange; it is 0 until updateSentences sets it.
     */
    private int current;

    public PointerAdapter(Context context, List<EvaluateSentence> sentences) {
        this.context = context;
        this.sentences = sentences;
    }

    /**
     * Swaps the list and index without notifying, so the caller refreshes the adapter for the dots
     * to redraw.
     */
    public void updateSentences(List<EvaluateSentence> sentences, int current) {
        this.sentences = sentences;
        this.current = current;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 8dp in pixels; with half of that as margin on each side, every dot takes 16dp of width,
        // e.g. 32px on a density-2 screen.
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
        // A new drawable per bind keeps each dot's colour apart from the others.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        int color;
        // The current page wins over a score: if current is 2 and sentence 2 is scored, dot 2 is
        // still orange.
        if (position == current) {
            color = Color.parseColor("#FF8A00");
        } else if (!TextUtils.isEmpty(sentences.get(position).getScore())) {
            color = Color.parseColor("#4CAF50");
        } else {
            color = Color.LTGRAY;
        }
        drawable.setColor(color);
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
