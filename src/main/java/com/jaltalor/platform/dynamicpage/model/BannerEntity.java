/*
 * Turns a list of banner beans into one list row of type 513. It keeps two parallel lists, the
 * image paths and the BannerItem wrappers, in the same index order. Each BannerItem builds its
 * click detail lazily through BoundItem, with a type-1 page action.
 */
package com.jaltalor.platform.dynamicpage.model;

import com.jaltalor.platform.dynamicpage.DynamicPageHelper;
import com.jaltalor.platform.dynamicpage.PageAction;
import com.jaltalor.platform.http.bean.dynamicpage.ChannelTop;
import com.jaltalor.platform.ui.base.adapter.MultiItem;
import com.jaltalor.platform.utils.JaltalorLog;

import java.util.ArrayList;
import java.util.List;

public class BannerEntity extends DynamicItem implements MultiItem {
    public List<String> bannerImgPaths;
    public List<BannerItem> banners;

    public BannerEntity(List<ChannelTop.BannerList> banners) {
        super();
        // Both lists are sized from the input; a null list throws NullPointerException at
        // banners.size().
        this.bannerImgPaths = new ArrayList<>(banners.size());
        this.banners = new ArrayList<>(banners.size());
        for(int i = 0; i < banners.size(); i++) {
            this.bannerImgPaths.add(banners.get(i).getImgPath());
            this.banners.add(new BannerItem(banners.get(i)));

        }

        JaltalorLog.verbose("BannerTAG", "BannerEntity() bannerImgPaths = " + bannerImgPaths);
    }

    @Override
    public int getViewType() {
        return 513;
    }

    /**
     * Inner, not static, so each BannerItem holds a reference to its BannerEntity.
     */
    public class BannerItem extends BoundItem<ChannelTop.BannerList> {

        public BannerItem(ChannelTop.BannerList banner) {
            super(banner);
        }

        @Override
        protected void fillEntry(ItemDetail entry, ChannelTop.BannerList data) {
            // The link is built from link type, origin id and value; the value also serves as
            // payload data, and the link type as source.
            final PageAction.PageActionPayload payload = new PageAction.PageActionPayload();
            payload.setType(1);
            payload.setLink(DynamicPageHelper.buildLink(data.getLinkType(), data.getLinkOriginId(), data.getValue()));
            payload.setName(data.getName());
            payload.setData(data.getValue());
            payload.setExtra(null);
            payload.setSource(data.getLinkType());
            entry.setTarget(payload);

            // Passes null as the title, where the chip items pass the bean's title.
            DynamicPageHelper.fillDetail(entry, null, data.getLinkType(), data.getValue(),
                    data.getLinkSupplierId(), data.getLinkOriginId(), data.getSubjectType());
        }

        @Override
        public int getViewType() {
            return 0;
        }
    }

}
