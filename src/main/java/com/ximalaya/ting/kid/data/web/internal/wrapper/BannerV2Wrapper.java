/*
 * Turns one banner entry, with its cover, link, optional video and data-type fields, into a domain
 * Banner.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.column.Banner;

public class BannerV2Wrapper implements Convertible<Banner> {

    public int type;
    public String coverPath;
    public String link;
    public Banner.VideoObject videoObject;
    public int dataTypeId;
    public String dataType;

    /**
     * Type 0 is the int default for a field never set, so it is treated as missing; e.g. type 0
     * gives a banner of type 1, while type 3 stays 3.
     */
    @Override
    public Banner convert() {
        // A missing type defaults to 1
        int bannerType = type == 0 ? 1 : type;
        Banner banner = new Banner(bannerType, link, coverPath, videoObject, dataTypeId, dataType);
        return banner;
    }
}
