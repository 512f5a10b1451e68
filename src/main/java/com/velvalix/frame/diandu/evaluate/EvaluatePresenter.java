package com.velvalix.frame.diandu.evaluate;

import com.velvalix.frame.diandu.bean.EvaluateSentence;

import java.util.List;

/**
 * Runs the spoken evaluation of a sentence group for an EvaluateView.
 */
public interface EvaluatePresenter {

    void start();

    void initSentences(List<EvaluateSentence> sentences, int position);

    /**
     * Records and scores the sentence at position.
     */
    void startEvaluate(List<EvaluateSentence> sentences, int position);

    /**
     * Ends the recording in progress; the result follows.
     */
    void stopEvaluate();

    void destroy();
}
