/*
 * Row model for one batch of either square card style: four chip items shown with view type 1289,
 * which LandCardFactory renders as W_2_NSquareLandView.
 */
package com.ximalaya.ting.kid.land.cards.item;

import com.jaltalor.platform.dynamicpage.model.DynamicItem;
import com.jaltalor.platform.dynamicpage.model.item.ChipImageItem;
import com.jaltalor.platform.http.bean.dynamicpage.ChipImageBean;
import com.jaltalor.platform.ui.base.adapter.MultiItem;

public class QuadImageItem extends DynamicItem implements MultiItem {
    public ChipImageItem item1;
    public ChipImageItem item2;
    public ChipImageItem item3;
    public ChipImageItem item4;

    /**
     * Each slot is converted on its own by ChipImageItem.fromBean, keeping argument order.
     */
    public QuadImageItem(ChipImageBean chipImageBean, ChipImageBean chipImageBean2, ChipImageBean chipImageBean3, ChipImageBean chipImageBean4) {
        this.item1 = ChipImageItem.fromBean(chipImageBean);
        this.item2 = ChipImageItem.fromBean(chipImageBean2);
        this.item3 = ChipImageItem.fromBean(chipImageBean3);
        this.item4 = ChipImageItem.fromBean(chipImageBean4);
    }

    @Override
    public int getViewType() {
        return 1289;
    }
}
