/*
 * Plain mutable holder for one listen-list group: a type id, title, subtitle and the TingType
 * entries, read and written through getters and setters.
 */
package com.ximalaya.ting.kid.domain.model.column;

import java.util.List;

/**
 * 听单: a titled group of TingType entries.
 */
public class TingList {
    private int typeId;
    private String title;
    private String subTitle;
    /**
     * Null until setTingListList is called. The getter returns the stored list itself, not a copy.
     */
    private List<TingType> tingListList;

    public int getTypeId() {
        return typeId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public List<TingType> getTingListList() {
        return tingListList;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTingListList(List<TingType> tingListList) {
        this.tingListList = tingListList;
    }
}
