package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.column.Banner;

/**
 * Picture banner without a video object; otherwise read like BannerV2Wrapper.
 */
public class BannerWrapper implements Convertible<Banner> {

    public int type;
    public String coverPath;
    public String link;
    public long dataTypeId;
    public String dataType;

    @Override
    public Banner convert() {
        // A missing type defaults to 1
        int bannerType = type == 0 ? 1 : type;
        return new Banner(bannerType, link, coverPath, null, dataTypeId, dataType);
    }
}
