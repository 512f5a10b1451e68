/*
 * Holds a banner list, a HomeAlbum list, a column count and a uiType, all read and written through
 * plain accessors.
 */
package com.ximalaya.ting.kid.domain.model.column;

import com.ximalaya.ting.kid.domain.model.album.HomeAlbum;

import java.util.List;

public class ThemeItemC {
    /**
     * uiType defaults to 0, which matches neither THEME_H (1) nor THEME_V (2).
     */
    public static final int THEME_H=1;
    public static final int THEME_V=2;

    private List<Banner> banners;
    private int mColumn;
    private List<HomeAlbum> albumList;
    private int uiType;

    public List<HomeAlbum> getAlbumList() {
        return albumList;
    }

    /**
     * Singular name, but it returns the whole banner list, which may be null.
     */
    public List<Banner> getBanner() {
        return banners;
    }

    public int getColumn() {
        return mColumn;
    }

    public int getUiType() {
        return uiType;
    }

    public void setAlbumList(List<HomeAlbum> albumList) {
        this.albumList = albumList;
    }

    public void setBanner(List<Banner> banners) {
        this.banners = banners;
    }

    public void setColumn(int column) {
        mColumn = column;
    }

    public void setUiType(int uiType) {
        this.uiType = uiType;
    }
}
