/*
 * Favourite change with setters but no getters, so the class itself never reads its fields.
 */
package com.velvalix.frame.diandu.bean;

import java.io.Serializable;

/**
 * 收藏变更：单词 id 与新的收藏状态(1 收藏)
 */
public class Markdata implements Serializable {
    private String word_id;
    private int flag;

    public void setWord_id(String word_id) {
        this.word_id = word_id;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
