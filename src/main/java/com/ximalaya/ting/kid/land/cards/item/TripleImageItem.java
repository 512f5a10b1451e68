/*
 * Row model for one w_2_n batch: three chip items shown with view type 1282, which LandCardFactory
 * renders as W_2_NLandView.
 */
package com.ximalaya.ting.kid.land.cards.item;

import com.jaltalor.platform.dynamicpage.model.DynamicItem;
import com.jaltalor.platform.dynamicpage.model.item.ChipImageItem;
import com.jaltalor.platform.http.bean.dynamicpage.ChipImageBean;
import com.jaltalor.platform.ui.base.adapter.MultiItem;

public class TripleImageItem extends DynamicItem implements MultiItem {
    public ChipImageItem item1;
    public ChipImageItem item2;
    public ChipImageItem item3;

    /**
     * Slots follow argument order, each converted by ChipImageItem.fromBean; CardListLoader passes
     * array slots 0 to 2.
     */
    public TripleImageItem(ChipImageBean chipImageBean, ChipImageBean chipImageBean2, ChipImageBean chipImageBean3, ChipImageBean chipImageBean4) {
        this.item1 = ChipImageItem.fromBean(chipImageBean);
        this.item2 = ChipImageItem.fromBean(chipImageBean2);
        this.item3 = ChipImageItem.fromBean(chipImageBean3);
    }

    @Override
    public int getViewType() {
        return 1282;
    }
}
