/*
 * Shows each evaluation sentence as a page built in code: a vertical LinearLayout that is emptied
 * and refilled with TextViews on every bind. The last list position is always drawn as the closing
 * share prompt, whatever that entry holds. Taps on the two audio labels go to a Listener with the
 * bound position. The labels follow the sentence's listening flags, so the caller flips a flag and
 * rebinds the item to switch between play and stop text.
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

import com.iflytek.ise.result.entity.Word;
import com.velvalix.frame.diandu.bean.EvaluateSentence;

import java.util.ArrayList;
import java.util.List;

/**
 * Sentence pages of the evaluation: text, translation, score and low-scoring words, with buttons
 * for the original audio and the user's recording. The blank last page invites sharing.
 */
public class SentenceAdapter extends RecyclerView.Adapter<SentenceAdapter.Holder> {

    public interface Listener {
        void onOnlineClick(int position);

        void onOfflineClick(int position);
    }

    private final List<EvaluateSentence> sentences;
    private final ArrayList<Word> lowScoreWords;
    private final Context context;
    /**
     * May stay null; clicks are then ignored.
     */
    private Listener listener;

    public SentenceAdapter(List<EvaluateSentence> sentences, ArrayList<Word> lowScoreWords, Context context) {
        this.sentences = sentences;
        this.lowScoreWords = lowScoreWords;
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Converts dp to pixels with the display density of the context.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(dp(24), dp(24), dp(24), dp(24));
        // Uses the parent's measured width when known, so each page is exactly one list width;
        // before the first layout that width is 0, so MATCH_PARENT is used instead.
        layout.setLayoutParams(new RecyclerView.LayoutParams(parent.getWidth() > 0 ? parent.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(layout);
    }

    /**
     * Appends a centred TextView with 6dp vertical padding and returns it, so the caller can set
     * its text and click handler.
     */
    private TextView addText(LinearLayout layout, float sp, int color) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        textView.setTextColor(color);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, dp(6), 0, dp(6));
        layout.addView(textView);
        return textView;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Copied into a final local so the anonymous listeners can use it; they report the
        // position at bind time.
        final int pos = position;
        EvaluateSentence sentence = sentences.get(position);
        LinearLayout layout = holder.layout;
        // Holders are recycled, so the previous bind's views are removed first; without this every
        // bind would stack more rows.
        layout.removeAllViews();
        // Tested after get, so the list must hold this closing entry; with three real sentences
        // plus one closing entry, position 3 shows only the prompt.
        if (position == sentences.size() - 1) {
            addText(layout, 20, Color.DKGRAY).setText("全部读完后可以分享你的成绩");
            return;
        }
        addText(layout, 22, Color.BLACK).setText(sentence.getText());
        if (!TextUtils.isEmpty(sentence.getTranslate())) {
            addText(layout, 16, Color.GRAY).setText(sentence.getTranslate());
        }
        // The score is a string; null or empty means not yet evaluated and the row is skipped, as
        // are an empty translation and low-word text.
        if (!TextUtils.isEmpty(sentence.getScore())) {
            addText(layout, 20, Color.parseColor("#FF8A00")).setText(sentence.getScore() + "分");
        }
        if (!TextUtils.isEmpty(sentence.getLowWord())) {
            addText(layout, 14, Color.RED).setText("待加强：" + sentence.getLowWord());
        }
        TextView online = addText(layout, 16, Color.parseColor("#2196F3"));
        // The label reads the flag only at bind time, so it changes only when the item is bound
        // again.
        online.setText(sentence.isOnlineListening() ? "停止原音" : "听原音");
        online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOnlineClick(pos);
                }
            }
        });
        TextView offline = addText(layout, 16, Color.parseColor("#4CAF50"));
        offline.setText(sentence.isOfflineListening() ? "停止播放" : "听我的录音");
        offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOfflineClick(pos);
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
