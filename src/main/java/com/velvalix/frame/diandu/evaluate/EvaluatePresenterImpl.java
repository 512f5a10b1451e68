/*
 * Drives spoken evaluation of a sentence group against an EvaluateView through the XFEvaluate
 * wrapper. startEvaluate locks paging, starts recording into a cache file and records that path in
 * the sentence-audio cache; the ResultListener bound to that sentence turns the final engine
 * result into a score and, for English, a list of weak words, then finishEvaluate unlocks the
 * view, fills the total on the end item once all sentences are scored and pushes the list back.
 * The evaluating flag allows only one recording at a time.
 */
package com.velvalix.frame.diandu.evaluate;

import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.ise.result.Result;
import com.iflytek.ise.result.entity.Word;
import com.iflytek.ise.result.xml.XmlResultParser;
import com.velvalix.frame.common.log.Logger;
import com.velvalix.frame.diandu.XunFei.XFEvaluate;
import com.velvalix.frame.diandu.bean.EvaluateSentence;
import com.velvalix.frame.diandu.cache.AudioCache;
import com.velvalix.frame.diandu.config.AppConfig;
import com.velvalix.frame.diandu.utils.EvaluateUtil;
import com.velvalix.frame.diandu.utils.HashUtils;

import java.io.File;
import java.util.List;

/**
 * Records a sentence with the iFlytek evaluator and stores its score (engine score x 20, rounded)
 * and, for English, the words scoring below 2. When every sentence has a score the end item gets
 * the rounded average. Paging is locked while recording.
 */
public class EvaluatePresenterImpl implements EvaluatePresenter {

    private final EvaluateView view;
    private XFEvaluate evaluator;
    private List<EvaluateSentence> sentences;
    private int position;
    /**
     * True from the start of a recording until its error or final result arrives; guards
     * startEvaluate and stopEvaluate.
     */
    private boolean evaluating;

    public EvaluatePresenterImpl(EvaluateView view) {
        this.view = view;
        // The presenter registers itself in the constructor, so the view holds it before start()
        // is called.
        view.setPresenter(this);
    }

    @Override
    public void start() {
        evaluator = new XFEvaluate(view.getContext());
        view.setSubmitting(false);
        view.setCanScroll(true);
    }

    @Override
    public void initSentences(List<EvaluateSentence> sentences, int position) {
        this.sentences = sentences;
        this.position = position;
    }

    @Override
    public void startEvaluate(List<EvaluateSentence> sentences, int position) {
        // Ignored while a recording runs, for a null list or for an index outside the list.
        if (evaluating || sentences == null || position < 0 || position >= sentences.size()) {
            return;
        }
        EvaluateSentence sentence = sentences.get(position);
        // The end item holds the group total and is never recorded.
        if (sentence.isEnd()) {
            return;
        }
        // Built lazily when start() was not called or destroy() has released the previous
        // evaluator.
        if (evaluator == null) {
            evaluator = new XFEvaluate(view.getContext());
        }
        this.sentences = sentences;
        this.position = position;
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache dir is used instead.
        File dir = view.getContext().getExternalCacheDir() != null ? view.getContext().getExternalCacheDir() : view.getContext().getCacheDir();
        // The name is the MD5 of user id plus sentence id, so re-recording a sentence overwrites
        // the same file; a null userId concatenates as the text "null".
        File audioFile = new File(dir, HashUtils.md5(AppConfig.userId + sentence.getS_id()) + ".mp3");
        // Flags and view locks are set before evaluate starts, so an error reported at once still
        // reaches finishEvaluate and unlocks the view.
        evaluating = true;
        view.setSubmitting(true);
        view.setCanScroll(false);
        evaluator.evaluate(sentence.getText(), audioFile, new ResultListener(sentence, position));
        // The path is stored as soon as recording starts, whatever the result, replacing any
        // earlier path for that sentence.
        AudioCache.getInstance().put(sentence.getS_id(), audioFile.getAbsolutePath());
    }

    @Override
    public void stopEvaluate() {
        // Only ends a recording in progress; the score still arrives through the ResultListener.
        if (evaluating && evaluator != null) {
            evaluator.stop();
        }
    }

    @Override
    public void destroy() {
        if (evaluator != null) {
            evaluator.destroy();
            // Cleared so a later startEvaluate builds a fresh evaluator.
            evaluator = null;
        }
    }

    private void finishEvaluate(int pos) {
        evaluating = false;
        // The last item is the end card and is left out of the average: scores 80, 90 and 75 give
        // 245 / 3 = 81.67, plus 0.5 truncates to 82; the cast after parseDouble drops decimals, so
        // "85.0" counts as 85.
        if (EvaluateUtil.isAllEvaluated(sentences)) {
            int total = 0;
            for (int i = 0; i < sentences.size() - 1; i++) {
                total += (int) Double.parseDouble(sentences.get(i).getScore());
            }
            sentences.get(sentences.size() - 1).setTotalScore((int) (1.0 * total / (sentences.size() - 1) + .5));
        }
        view.setSubmitting(false);
        view.setCanScroll(true);
        // Unlocks first, then hands the view the whole list with the index that just got a result.
        view.updateSentences(sentences, pos);
    }

    /**
     * Binds the sentence and index captured at start, so the result lands on the recorded sentence
     * regardless of later changes to the presenter's own fields.
     */
    private final class ResultListener implements EvaluatorListener {
        private final EvaluateSentence sentence;
        private final int pos;

        ResultListener(EvaluateSentence sentence, int pos) {
            this.sentence = sentence;
            this.pos = pos;
        }

        @Override
        public void onError(SpeechError error) {
            Logger.debug("EvaluateActivityHD", "evaluate error " + error);
            // An error still ends the evaluation with score 0 and no weak words, so the view is
            // unlocked.
            sentence.setScore("0");
            sentence.setLowWord("");
            finishEvaluate(pos);
        }

        @Override
        public void onBeginOfSpeech() {
            Logger.debug("EvaluateActivityHD", "begin of speech");
        }

        @Override
        public void onEndOfSpeech() {
            Logger.debug("EvaluateActivityHD", "end of speech");
        }

        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            // Only the last chunk carries the full result; earlier calls are skipped.
            if (!isLast) {
                return;
            }
            String resultString = result.getResultString();
            Result data = TextUtils.isEmpty(resultString) ? null : new XmlResultParser().parse(resultString);
            if (data == null) {
                sentence.setScore("0");
                sentence.setLowWord("");
            } else {
                // The engine score times 20, rounded half up: 4.23 becomes 84.6, plus 0.5
                // truncates to 85.
                sentence.setScore((int) (data.total_score * 20 + 0.5f) + "");
                // Weak words are collected only for English; other languages leave lowWord as it
                // was.
                if ("en".equals(data.language) && data.sentences != null && !data.sentences.isEmpty()) {
                    StringBuilder lowWords = new StringBuilder();
                    for (Word word : data.sentences.get(0).words) {
                        // Words under 2 are kept, except the "sil" and "fil" tokens; each is
                        // followed by a dash, giving for example "apple-tree-".
                        if (word.total_score < 2 && !"sil".equals(word.content) && !"fil".equals(word.content)) {
                            lowWords.append(word.content).append("-");
                        }
                    }
                    sentence.setLowWord(lowWords.toString());
                }
            }
            finishEvaluate(pos);
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    }
}
