/*
 * Supplies the holder factory that MZBannerView.setPages takes; its adapter calls createHolder
 * once for every page it instantiates, then builds and binds that holder's view.
 */
package com.jaltalor.platform.dynamicpage.view.banner;

import com.jaltalor.platform.dynamicpage.banner.holder.BannerHolderFactory;

/**
 * Gives every banner page of the BannerView its own BannerImageHolder.
 */
class BannerHolderCreator implements BannerHolderFactory<BannerView.BannerImageHolder> {
    private final BannerView bannerView;

    BannerHolderCreator(BannerView bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public BannerView.BannerImageHolder createHolder() {
        // A new holder on each call, because the adapter binds one page's data into each holder it
        // gets.
        return new BannerView.BannerImageHolder();
    }
}
