/*
 * Row model for one w_3_n batch from CardListLoader: five chip items shown through view type 1281,
 * which LandCardFactory renders as W_3_NLandView.
 */
package com.ximalaya.ting.kid.land.cards.item;

import com.jaltalor.platform.dynamicpage.model.DynamicItem;
import com.jaltalor.platform.dynamicpage.model.item.ChipImageItem;
import com.jaltalor.platform.http.bean.dynamicpage.ChipImageBean;
import com.jaltalor.platform.ui.base.adapter.MultiItem;

public class FiveImageItem extends DynamicItem implements MultiItem {
    public ChipImageItem item1;
    public ChipImageItem item2;
    public ChipImageItem item3;
    public ChipImageItem item4;
    public ChipImageItem item5;

    /**
     * Slots fill in argument order through ChipImageItem.fromBean; CardListLoader passes array
     * slots 0 to 4, so item1 is the batch's first entry.
     */
    public FiveImageItem(ChipImageBean chipImageBean, ChipImageBean chipImageBean2, ChipImageBean chipImageBean3, ChipImageBean chipImageBean4, ChipImageBean chipImageBean5, ChipImageBean chipImageBean6) {
        this.item1 = ChipImageItem.fromBean(chipImageBean);
        this.item2 = ChipImageItem.fromBean(chipImageBean2);
        this.item3 = ChipImageItem.fromBean(chipImageBean3);
        this.item4 = ChipImageItem.fromBean(chipImageBean4);
        this.item5 = ChipImageItem.fromBean(chipImageBean5);
        ChipImageItem.fromBean(chipImageBean6);
    }

    @Override
    public int getViewType() {
        return 1281;
    }
}
