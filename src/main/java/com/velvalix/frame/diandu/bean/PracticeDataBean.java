/*
 * Write-only answer sheet for spelling practice: the outer and nested classes have setters but no
 * getters. word_id is an int here, while Spelldata and Markdata keep it as a String.
 */
package com.velvalix.frame.diandu.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一次拼写练习的作答：单元与每个单词的作答
 */
public class PracticeDataBean implements Serializable {

    /**
     * 一个单词的作答：单词 id、用户输入与是否正确(1 正确)
     */
    public static class WordsBean implements Serializable {
        private int word_id;
        private String word;
        private int correct;

        public void setWord_id(int word_id) {
            this.word_id = word_id;
        }

        public void setWord(String word) {
            this.word = word;
        }

        public void setCorrect(int correct) {
            this.correct = correct;
        }
    }

    private String catalog_id;
    /**
     * Null until setWords is called.
     */
    private List<WordsBean> words;

    public void setCatalog_id(String catalog_id) {
        this.catalog_id = catalog_id;
    }

    public void setWords(List<WordsBean> words) {
        this.words = words;
    }
}
