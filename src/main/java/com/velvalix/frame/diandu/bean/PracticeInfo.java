/*
 * Read-only page and practice pair with getters only; the class never assigns them, so an unset
 * page reads 0.
 */
package com.velvalix.frame.diandu.bean;

import java.io.Serializable;

/**
 * 数学书某页的练习：页码与练习地址
 */
public class PracticeInfo implements Serializable {
    private int page;
    private String practice;

    public int getPage() {
        return page;
    }

    public String getPractice() {
        return practice;
    }
}
