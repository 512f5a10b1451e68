/*
 * Holds a banner block's UI type, background settings and raw banner items, and converts them into
 * one Banners model whose background is a HomeBg built from bgInvoke and bgType.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.recommend;

import com.ximalaya.ting.kid.data.web.internal.wrapper.BannerV2Wrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.column.Banners;
import com.ximalaya.ting.kid.domain.model.column.HomeBg;

import java.util.Collections;
import java.util.List;

public class BannersWrapper implements Convertible<Banners> {
    private int uiType;

    private String bgInvoke;
    private int bgType;
    /**
     * Starts as an immutable empty list, so a fresh instance converts to zero banners without
     * setItems ever being called.
     */
    private List<BannerV2Wrapper> items = Collections.emptyList();

    public String getBgInvoke() {
        return bgInvoke;
    }

    public int getBgType() {
        return bgType;
    }

    public List<BannerV2Wrapper> getItems() {
        return items;
    }

    public int getUiType() {
        return uiType;
    }

    public void setBgInvoke(String bgInvoke) {
        this.bgInvoke = bgInvoke;
    }

    public void setBgType(int bgType) {
        this.bgType = bgType;
    }

    public void setItems(List<BannerV2Wrapper> items) {
        this.items = items;
    }

    public void setUiType(int uiType) {
        this.uiType = uiType;
    }

    @Override
    public Banners convert() {
        HomeBg homeBg = new HomeBg();
        homeBg.setBgInvoke(bgInvoke);
        homeBg.setBgType(bgType);
        // Each BannerV2Wrapper is converted through BaseWrapper.bulkConvert, while uiType is
        // passed through unchanged.
        return new Banners(uiType, homeBg, BaseWrapper.bulkConvert(items));
    }
}
