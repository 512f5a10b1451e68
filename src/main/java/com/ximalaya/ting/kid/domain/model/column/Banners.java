/*
 * Banner column holding a display mode (TYPE_SINGLE or TYPE_LOOP), the home background and a
 * read-only view of its banners.
 */
package com.ximalaya.ting.kid.domain.model.column;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class Banners implements ColumnItem, Serializable {

    /**
     * 不循环的单图
     */
    public static final int TYPE_SINGLE = 1;

    /**
     * 循环多图
     */
    public static final int TYPE_LOOP   = 2;

    public final int uiType;

    public final List<Banner> banners;

    public final HomeBg homeBg;

    public Banners(int uiType, HomeBg homeBg, List<Banner> banners) {
        this.uiType = uiType;
        this.homeBg = homeBg;
        // unmodifiableList wraps without copying: nothing can be changed through banners, but
        // later edits to the passed list still show, and a null list throws NullPointerException
        // here.
        this.banners = Collections.unmodifiableList(banners);
    }
}
