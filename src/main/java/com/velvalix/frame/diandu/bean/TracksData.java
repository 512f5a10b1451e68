/*
 * Per-sentence report entry. Id and text are set at construction, and score, durations and words
 * by setters; only id and score can be read back. WordScore is a plain public pair of word text
 * and float score.
 */
package com.velvalix.frame.diandu.bean;

import java.util.List;

/**
 * 一句测评的上报数据：句子 id、原文、得分、时长(秒)与英文单词得分
 */
public class TracksData {

    /**
     * 单词及其得分
     */
    public static class WordScore {
        public String content;
        public float score;

        public WordScore(String content, float score) {
            this.content = content;
            this.score = score;
        }
    }

    private String s_id;
    private String text;
    /**
     * An int here, while EvaluateSentence keeps its score as a string.
     */
    private int score;
    private List<Integer> durations;
    private List<WordScore> words;

    /**
     * Leaves every field null or 0.
     */
    public TracksData() {
    }

    public TracksData(String s_id, String text) {
        this.s_id = s_id;
        this.text = text;
    }

    public String getS_id() {
        return s_id;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setDurations(List<Integer> durations) {
        this.durations = durations;
    }

    public void setWords(List<WordScore> words) {
        this.words = words;
    }
}
