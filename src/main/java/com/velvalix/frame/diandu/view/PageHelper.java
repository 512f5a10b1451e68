package com.velvalix.frame.diandu.view;

import android.content.Context;

import com.velvalix.frame.diandu.bean.EvaluateSentence;

import java.util.List;

/**
 * Keeps track of the sentence page on screen and tells the listener when it changes, or when the
 * screen has to lay the current page out again (refresh).
 */
public class PageHelper {

    public interface PageChangeListener {
        /**
         * isEnd is true for the closing page after the last sentence.
         */
        void onPageChanged(int position, boolean isEnd);
    }

    private final Context context;
    private List<EvaluateSentence> sentences;
    private PageChangeListener listener;
    private int current;

    public PageHelper(Context context, List<EvaluateSentence> sentences) {
        this.context = context;
        this.sentences = sentences;
    }

    public void setPageChangeListener(PageChangeListener listener) {
        this.listener = listener;
    }

    public void setSentences(List<EvaluateSentence> sentences) {
        this.sentences = sentences;
    }

    /**
     * The page at position is now on screen.
     */
    public void select(int position) {
        current = position;
        notifyListener();
    }

    public void refresh() {
        notifyListener();
    }

    private void notifyListener() {
        if (listener == null || sentences == null || current < 0 || current >= sentences.size()) {
            return;
        }
        listener.onPageChanged(current, sentences.get(current).isEnd());
    }
}
