/*
 * Paging info for an album's tracks; SerializedName maps the snake_case JSON keys total_count,
 * total_page and cur_page onto these fields.
 */
package com.jaltalor.platform.http.bean.res;

import com.google.gson.annotations.SerializedName;

/**
 * 喜马拉雅 - 专辑单集分页
 *
 */
public class TrackPage {
    @SerializedName("total_count")
    private int totalCount;
    @SerializedName("total_page")
    private int totalPage;
    @SerializedName("cur_page")
    private int curPage;

    public int getTotalCount() {
        return totalCount;
    }

    public int getCurPage() {
        return curPage;
    }
}
