package com.jaltalor.platform.dynamicpage.view.banner;

import android.view.View;

import com.jaltalor.platform.dynamicpage.banner.MZBannerView;

/**
 * Reports a banner page click with the clicked banner's entry. The position indexes the bound
 * BannerEntity's banners, which run parallel to its image paths.
 */
class BannerClickListener implements MZBannerView.BannerPageClickListener {
    private final BannerView bannerView;

    BannerClickListener(BannerView bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public void onPageClick(View view, int position) {
        if (bannerView.item != null) {
            bannerView.notifyItemClick(view, bannerView.item.banners.get(position).getEntry());
        }
    }
}
