package com.velvalix.frame.diandu.evaluate;

import android.content.Context;

import com.velvalix.frame.diandu.bean.EvaluateSentence;

import java.util.List;

/**
 * The evaluation screen as the presenter sees it.
 */
public interface EvaluateView {

    void setPresenter(EvaluatePresenter presenter);

    /**
     * The sentences changed; pos is the one that got a new result.
     */
    void updateSentences(List<EvaluateSentence> sentences, int pos);

    /**
     * Paging is locked while a sentence is being recorded.
     */
    void setCanScroll(boolean canScroll);

    Context getContext();

    void setSubmitting(boolean submitting);
}
