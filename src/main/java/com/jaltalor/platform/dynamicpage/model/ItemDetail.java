/*
 * Mutable holder for one clickable element in a card. It stores the page action to run, its raw
 * data, and a type, link and title; BoundItem fills it through the setters.
 */
package com.jaltalor.platform.dynamicpage.model;

import com.jaltalor.platform.dynamicpage.PageAction;

/**
 * view内部的item的信息
 */
public class ItemDetail {

    /**
     * 跳转目标的信息
     */
    private PageAction target;
    /**
     * 跳转内容的相关数据
     */
    private Object data;

    /**
     * 跳转类型
     */
    private int type;

    /**
     * 跳转的链接
     */
    private String link;

    /**
     * 跳转标题
     */
    private String title;

    /**
     * Leaves type at 0 and every reference null; BoundItem uses this form.
     */
    public ItemDetail() {
    }

    /**
     * Sets only type, title and link; target and data stay null.
     */
    public ItemDetail(int type, String title, String link) {
        this.type = type;
        this.title = title;
        this.link = link;
    }

    public PageAction getTarget() {
        return target;
    }

    public Object getData() {
        return data;
    }

    public void setTarget(PageAction target) {
        this.target = target;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
