/*
 * Practice data for one unit, read through getters only. halfway_datas is null unless filled, so
 * check it before reading spell_index.
 */
package com.velvalix.frame.diandu.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一个单元的拼写练习：单元 id、单词与上次未完成的进度
 */
public class WordPracticeData implements Serializable {

    /**
     * 未完成的拼写：做到的单词序号，-1 表示没有
     */
    public static class HalfwayData implements Serializable {
        /**
         * The -1 initializer means an object whose index is never filled reports no progress.
         */
        private int spell_index = -1;

        public int getSpell_index() {
            return spell_index;
        }
    }

    private String catalog_id;
    private List<WordPracticeBean> words;
    private HalfwayData halfway_datas;

    public String getCatalog_id() {
        return catalog_id;
    }

    public List<WordPracticeBean> getWords() {
        return words;
    }

    public HalfwayData getHalfway_datas() {
        return halfway_datas;
    }
}
