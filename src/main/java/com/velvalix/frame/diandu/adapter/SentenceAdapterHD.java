/*
 * Renders evaluation sentences as white cards three quarters of the list width, rebuilding each
 * card's TextViews on every bind. The closing card is chosen by the entry's end flag rather than
 * by position, and shows the total score stored on it. A tap is resolved to the holder's adapter
 * position at that moment and passed to an optional listener.
 */
package com.velvalix.frame.diandu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvalix.frame.diandu.bean.EvaluateSentence;

import java.util.List;

/**
 * Sentence cards of the large-screen evaluation: text, translation, score and low-scoring words.
 * The end card shows the group's total score. A tap on a card is reported with its position.
 */
public class SentenceAdapterHD extends RecyclerView.Adapter<SentenceAdapterHD.Holder> {

    public interface OnSentenceClickListener {
        void onSentenceClick(int position);
    }

    private final Context context;
    /**
     * Replaced by setData; a null list gives no cards.
     */
    private List<EvaluateSentence> sentences;
    private OnSentenceClickListener listener;

    public SentenceAdapterHD(List<EvaluateSentence> sentences, Context context) {
        this.sentences = sentences;
        this.context = context;
    }

    /**
     * Swaps the list without notifying, so the caller refreshes the adapter.
     */
    public void setData(List<EvaluateSentence> sentences) {
        this.sentences = sentences;
    }

    public void setSentenceClickListener(OnSentenceClickListener listener) {
        this.listener = listener;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(dp(24), dp(24), dp(24), dp(24));
        // A 1200px wide list gives 900px cards; before the parent is measured its width is 0 and
        // the card falls back to MATCH_PARENT.
        int width = parent.getWidth() > 0 ? parent.getWidth() * 3 / 4 : ViewGroup.LayoutParams.MATCH_PARENT;
        layout.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(layout);
    }

    private void addText(LinearLayout layout, String text, float sp, int color) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        textView.setTextColor(color);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, dp(6), 0, dp(6));
        layout.addView(textView);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        EvaluateSentence sentence = sentences.get(position);
        LinearLayout layout = holder.layout;
        // Holders are recycled, so old rows are cleared before the new ones are added.
        layout.removeAllViews();
        // An end entry, made with EvaluateSentence(true), shows only its totalScore; 86 becomes
        // the line 总分 86分.
        if (sentence.isEnd()) {
            addText(layout, "总分 " + sentence.getTotalScore() + "分", 24, Color.parseColor("#FF8A00"));
        } else {
            addText(layout, sentence.getText(), 22, Color.BLACK);
            if (!TextUtils.isEmpty(sentence.getTranslate())) {
                addText(layout, sentence.getTranslate(), 16, Color.GRAY);
            }
            if (!TextUtils.isEmpty(sentence.getScore())) {
                addText(layout, sentence.getScore() + "分", 20, Color.parseColor("#FF8A00"));
            }
            if (!TextUtils.isEmpty(sentence.getLowWord())) {
                addText(layout, "待加强：" + sentence.getLowWord(), 14, Color.RED);
            }
        }
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time so moves since binding are respected; NO_POSITION means the
                // item is leaving the list, and the tap is dropped.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onSentenceClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return sentences == null ? 0 : sentences.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final LinearLayout layout;

        Holder(LinearLayout itemView) {
            super(itemView);
            layout = itemView;
        }
    }
}
