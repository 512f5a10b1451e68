/*
 * Factory contract that the banner code calls to obtain a holder of type VH.
 */
package com.jaltalor.platform.dynamicpage.banner.holder;

public interface BannerHolderFactory<VH extends BannerViewHolder> {

    /**
     * 创建banner item view
     */
    VH createHolder();

}
