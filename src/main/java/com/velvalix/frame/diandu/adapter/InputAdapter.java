/*
 * Draws one fixed-size box per entry of answerChars and fills it from inputChars at the same
 * index. The two lists are aligned by position, and the answer decides the count. Non-letter boxes
 * show the answer's character in grey and need no typing; letter boxes show what was typed in
 * black, or stay blank. setData swaps both lists without notifying, so the caller must refresh the
 * RecyclerView.
 */
package com.velvalix.frame.diandu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvalix.frame.diandu.utils.WordUtils;

import java.util.List;

/**
 * Answer slots: one per character of the answer. A slot shows the typed character at its index,
 * or the answer's own character where that is not a letter.
 */
public class InputAdapter extends RecyclerView.Adapter<InputAdapter.Holder> {

    private final Context context;
    private List<String> inputChars;
    private List<String> answerChars;

    public InputAdapter(List<String> inputChars, List<String> answerChars, Context context) {
        this.inputChars = inputChars;
        this.answerChars = answerChars;
        this.context = context;
    }

    public void setData(List<String> inputChars, List<String> answerChars) {
        this.inputChars = inputChars;
        this.answerChars = answerChars;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        // A 36dp square converted to pixels, with a right gap of one sixth of that; at density 3.0
        // this gives 108px boxes with an 18px gap.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, context.getResources().getDisplayMetrics());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.rightMargin = size / 6;
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setBackgroundColor(Color.parseColor("#EEEEEE"));
        return new Holder(textView);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String answer = answerChars.get(position);
        // Input may be shorter than the answer, and missing entries count as not typed. A
        // five-letter answer with two characters typed shows three blank boxes.
        String typed = inputChars != null && position < inputChars.size() ? inputChars.get(position) : null;
        if (!WordUtils.isLetter(answer)) {
            holder.textView.setText(answer);
            holder.textView.setTextColor(Color.GRAY);
        } else {
            holder.textView.setText(TextUtils.isEmpty(typed) ? "" : typed);
            holder.textView.setTextColor(Color.BLACK);
        }
    }

    @Override
    public int getItemCount() {
        return answerChars == null ? 0 : answerChars.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView textView;

        Holder(TextView itemView) {
            super(itemView);
            textView = itemView;
        }
    }
}
