/*
 * Row of type 1027, drawn by W_1_NView, that holds one chip built by ChipImageItem.fromBean, so a
 * null bean gives the shared EMPTY chip.
 */
package com.jaltalor.platform.dynamicpage.model.item;

import com.jaltalor.platform.dynamicpage.model.DynamicItem;
import com.jaltalor.platform.http.bean.dynamicpage.ChipImageBean;
import com.jaltalor.platform.ui.base.adapter.MultiItem;

public class SingleChipItem extends DynamicItem implements MultiItem {
    public ChipImageItem chip;

    public SingleChipItem(ChipImageBean data) {
        chip = ChipImageItem.fromBean(data);
    }

    @Override
    public int getViewType() {
        return 1027;
    }
}
