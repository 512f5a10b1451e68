/*
 * Converts a theme section, with its optional big picture and album list, into a ThemeItem,
 * copying the scalar display and navigation fields directly.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.recommend;

import com.ximalaya.ting.kid.data.web.internal.wrapper.AlbumWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.BannerWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.column.ThemeItem;

import java.util.List;

public class ThemeWrapper implements Convertible<ThemeItem> {
    private BannerWrapper bigPic;
    private List<AlbumWrapper> albumList;
    private int themeId;
    private String themeName;
    private int themeType;
    private String bgInvoke;
    private String dataPoint;
    private int offset;
    private int singleRowDisplayNum;
    private int bgType;
    private String actionUrl;
    /**
     *  更多跳转 文字
     */
    private String actionText;

    @Override
    public ThemeItem convert() {
        ThemeItem themeItem = new ThemeItem();
        // bigPic and albumList are converted only when present, so a missing one leaves that
        // ThemeItem property unset instead of failing on a null.
        if (bigPic != null) {
            themeItem.setBigPic(bigPic.convert());
        }
        if (albumList != null) {
            themeItem.setAlbumList(BaseWrapper.bulkConvert(albumList));
        }
        // The remaining fields, including actionText for the more-link label, are copied as-is
        // with no defaults or checks.
        themeItem.setThemeId(themeId);
        themeItem.setThemeName(themeName);
        themeItem.setThemeType(themeType);
        themeItem.setBgInvoke(bgInvoke);
        themeItem.setDataPoint(dataPoint);
        themeItem.setOffset(offset);
        themeItem.setSingleRowDisplayNum(singleRowDisplayNum);
        themeItem.setBgType(bgType);
        themeItem.setActionUrl(actionUrl);
        themeItem.setActionText(actionText);

        return themeItem;
    }
}
