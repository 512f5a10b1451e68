/*
 * Data holder for one themed block of albums: background type and invoke string, theme id and
 * name, an offset, the album list, a per-row display count, the theme type, an action url and
 * text, and one Banner. Each value goes in and out through a getter and setter with no validation.
 */
package com.ximalaya.ting.kid.domain.model.column;

import com.ximalaya.ting.kid.domain.model.album.Album;

import java.util.List;

public class ThemeItem {
    /**
     * Plain int constants; int fields default to 0, so an unset themeType equals TYPE_LIST's value
     * and an unset bgType differs from BG_TYPE_CORLOR's 1.
     */
    public static final int TYPE_LIST = 0;
    public static final int TYPE_COLUMN = 1;

    public static final int BG_TYPE_CORLOR = 1;

    private int bgType;
    private String bgInvoke;

    private String dataPoint;
    private int themeId;
    private String themeName;
    private int offset;
    private List<Album> albumList;
    private int singleRowDisplayNum;
    private int themeType;
    private String actionUrl;
    private String actionText;
    private Banner bigPic;

    public String getActionText() {
        return actionText;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    /**
     * Returns the stored list reference itself, so changes a caller makes to it show up in this
     * item; it is null until setAlbumList runs.
     */
    public List<Album> getAlbumList() {
        return albumList;
    }

    public String getBgInvoke() {
        return bgInvoke;
    }

    public int getBgType() {
        return bgType;
    }

    public Banner getBigPic() {
        return bigPic;
    }

    public String getDataPoint() {
        return dataPoint;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Not checked against the size of albumList; a value of 0, or one larger than the list, is
     * stored and returned as given.
     */
    public int getSingleRowDisplayNum() {
        return singleRowDisplayNum;
    }

    public int getThemeId() {
        return themeId;
    }

    public String getThemeName() {
        return themeName;
    }

    public int getThemeType() {
        return themeType;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public void setAlbumList(List<Album> albumList) {
        this.albumList = albumList;
    }

    public void setBgInvoke(String bgInvoke) {
        this.bgInvoke = bgInvoke;
    }

    public void setBgType(int bgType) {
        this.bgType = bgType;
    }

    public void setBigPic(Banner bigPic) {
        this.bigPic = bigPic;
    }

    public void setDataPoint(String dataPoint) {
        this.dataPoint = dataPoint;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSingleRowDisplayNum(int singleRowDisplayNum) {
        this.singleRowDisplayNum = singleRowDisplayNum;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public void setThemeType(int themeType) {
        this.themeType = themeType;
    }
}
