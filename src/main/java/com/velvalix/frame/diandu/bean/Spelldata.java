/*
 * Spelling answer whose id and input have only setters; flag is the one field that can be read
 * back.
 */
package com.velvalix.frame.diandu.bean;

import java.io.Serializable;

/**
 * 一个单词的拼写记录：单词 id、用户输入与是否正确(1 正确)
 */
public class Spelldata implements Serializable {
    private String word_id;
    private String word_user;
    private int flag;

    public void setWord_id(String word_id) {
        this.word_id = word_id;
    }

    public void setWord_user(String word_user) {
        this.word_user = word_user;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
