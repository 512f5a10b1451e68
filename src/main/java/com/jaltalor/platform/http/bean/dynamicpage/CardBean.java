/*
 * Holds one card of a dynamic page: its title and icon, a "more" link given as a jump type and
 * value, link ids, and the list of image items shown in the card. Values are only read back
 * through getters, since the class declares no setters or constructor. It is Serializable, so a
 * card can be passed whole as one object.
 */
package com.jaltalor.platform.http.bean.dynamicpage;

import java.io.Serializable;
import java.util.List;

public class CardBean implements Serializable {
    private String id;
    private String styleId;//样式ID
    private int subjectType;
    private String styleSign;//样式sign
    private String title;
    private String titleIconPath;
    private String moreTitle;
    private String moreTitleIconPath;
    private int moreJumpType;
    private String moreJumpValue;
    private String rowSize;
    private String linkOriginId;
    private String linkSupplierId;
    /**
     * Image items of this card; null when never set, and the getter hands back this same list
     * object rather than a copy.
     */
    private List<ChipImageBean> cardDatas;

    public List<ChipImageBean> getCardDatas() {
        return cardDatas;
    }

    public String getLinkOriginId() {
        return linkOriginId;
    }

    public String getLinkSupplierId() {
        return linkSupplierId;
    }

    public int getMoreJumpType() {
        return moreJumpType;
    }

    public String getMoreJumpValue() {
        return moreJumpValue;
    }

    public String getMoreTitle() {
        return moreTitle;
    }

    public String getMoreTitleIconPath() {
        return moreTitleIconPath;
    }

    public String getStyleSign() {
        return styleSign;
    }

    public int getSubjectType() {
        return subjectType;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleIconPath() {
        return titleIconPath;
    }
}
