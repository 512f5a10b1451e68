/*
 * Read-only holder of a type id, title and subtitle; no setter or constructor assigns them here.
 */
package com.ximalaya.ting.kid.domain.model.column;

public class TingType {
    private int typeId;
    private String subTitle;
    private String title;

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public int getTypeId() {
        return typeId;
    }

}
