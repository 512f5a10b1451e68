package com.velvalix.frame.diandu.adapter;

import android.content.Context;

import com.velvalix.frame.diandu.bean.EvaluateSentence;

import java.util.List;

/**
 * The page dots of EvaluateActivity: PointerAdapter under the name that screen uses.
 */
public class IndicatorAdapter extends PointerAdapter {

    private final List<EvaluateSentence> sentences;

    public IndicatorAdapter(Context context, List<EvaluateSentence> sentences) {
        super(context, sentences);
        this.sentences = sentences;
    }

    public void setSelected(int position) {
        updateSentences(sentences, position);
        notifyDataSetChanged();
    }
}
