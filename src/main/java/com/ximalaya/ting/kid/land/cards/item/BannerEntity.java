/*
 * Converts a channel's banner and navigation lists into one banner row model that BannerView
 * binds. Banners become two index-aligned lists: image paths to display and BannerItem wrappers
 * that build each banner's tap target. Navigation entries become NavigationItems carrying a title
 * and image URL.
 */
package com.ximalaya.ting.kid.land.cards.item;

import com.jaltalor.platform.dynamicpage.DynamicPageHelper;
import com.jaltalor.platform.dynamicpage.PageAction;
import com.jaltalor.platform.dynamicpage.model.BoundItem;
import com.jaltalor.platform.dynamicpage.model.DynamicItem;
import com.jaltalor.platform.dynamicpage.model.ItemDetail;
import com.jaltalor.platform.dynamicpage.model.navigation.NavigationItem;
import com.jaltalor.platform.http.bean.dynamicpage.ChannelTop;
import com.jaltalor.platform.ui.base.adapter.MultiItem;
import com.jaltalor.platform.utils.JaltalorLog;

import java.util.ArrayList;
import java.util.List;

public class BannerEntity extends DynamicItem implements MultiItem {
    /**
     * Entry i here and entry i in bannerItems describe the same banner, because one loop fills
     * both.
     */
    public List<String> bannerImagePaths;
    public List<BannerItem> bannerItems;
    public List<NavigationItem> navigationItems;

    /**
     * Inner, non-static class, so each BannerItem keeps a reference to its BannerEntity.
     */
    public class BannerItem extends BoundItem<ChannelTop.BannerList> {
        public BannerItem(ChannelTop.BannerList bannerList) {
            super(bannerList);
        }

        @Override
        protected void fillEntry(ItemDetail itemDetail, ChannelTop.BannerList bannerList) {
            PageAction.PageActionPayload pageActionPayload = new PageAction.PageActionPayload();
            pageActionPayload.setType(1);
            pageActionPayload.setLink(DynamicPageHelper.buildLink(bannerList.getLinkType(), bannerList.getLinkOriginId(), bannerList.getValue()));
            pageActionPayload.setName(bannerList.getName());
            pageActionPayload.setData(bannerList.getValue());
            pageActionPayload.setExtra("homeBanner");
            pageActionPayload.setSource(bannerList.getLinkType());
            itemDetail.setTarget(pageActionPayload);
            DynamicPageHelper.fillDetail(itemDetail, null, bannerList.getLinkType(), bannerList.getValue(), bannerList.getLinkSupplierId(), bannerList.getLinkOriginId(), bannerList.getSubjectType());
        }

        @Override
        public int getViewType() {
            return 0;
        }
    }

    /**
     * Both lists must be non-null, since size() is called on each. Two banners and three
     * navigation entries yield two paths, two BannerItems and three NavigationItems.
     */
    public BannerEntity(List<ChannelTop.BannerList> banners, List<ChannelTop.NavigationList> navigations) {
        this.bannerImagePaths = new ArrayList(banners.size());
        this.bannerItems = new ArrayList(banners.size());
        for (int i = 0; i < banners.size(); i++) {
            this.bannerImagePaths.add(banners.get(i).getImgPath());
            this.bannerItems.add(new BannerItem(banners.get(i)));
        }
        this.navigationItems = new ArrayList(navigations.size());
        for (ChannelTop.NavigationList navigation : navigations) {
            NavigationItem navigationItem = new NavigationItem(navigation);
            // Title and URL come from the entry's name and image path, set after construction.
            navigationItem.title = navigation.getName();
            navigationItem.url = navigation.getImgPath();
            this.navigationItems.add(navigationItem);
        }
        JaltalorLog.verbose("BannerTAG", "BannerEntity() bannerImgPaths = " + this.bannerImagePaths + this.navigationItems);
    }

    @Override
    public int getViewType() {
        return 1280;
    }
}
