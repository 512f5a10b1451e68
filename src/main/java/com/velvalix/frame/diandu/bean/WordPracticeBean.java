/*
 * Word entry for spelling practice with getters only, except flag_mark, whose setter lets a
 * favourite toggle be recorded on the bean itself.
 */
package com.velvalix.frame.diandu.bean;

import java.io.Serializable;

/**
 * 拼写练习的单词：id、单词、读音地址，是否重点词(flag_emphasis 1)与是否已收藏(flag_mark 1)
 */
public class WordPracticeBean implements Serializable {
    private String id;
    private String word;
    private String mp3;
    private int flag_emphasis;
    private int flag_mark;

    public String getId() {
        return id;
    }

    public String getWord() {
        return word;
    }

    /**
     * 读音地址，没有时为 ""
     */
    public String getMp3() {
        return mp3 == null ? "" : mp3;
    }

    public int getFlag_emphasis() {
        return flag_emphasis;
    }

    public int getFlag_mark() {
        return flag_mark;
    }

    public void setFlag_mark(int flag_mark) {
        this.flag_mark = flag_mark;
    }
}
