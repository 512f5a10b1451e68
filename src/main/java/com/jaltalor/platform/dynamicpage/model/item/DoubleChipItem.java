/*
 * Row of type 1026, drawn by W_2_NView, that holds two chips; a null bean on either side yields
 * the shared ChipImageItem.EMPTY rather than null.
 */
package com.jaltalor.platform.dynamicpage.model.item;

import com.jaltalor.platform.dynamicpage.model.DynamicItem;
import com.jaltalor.platform.http.bean.dynamicpage.ChipImageBean;
import com.jaltalor.platform.ui.base.adapter.MultiItem;

public class DoubleChipItem extends DynamicItem implements MultiItem {
    public ChipImageItem left;
    public ChipImageItem right;

    public DoubleChipItem(ChipImageBean left, ChipImageBean right) {
        this.left = ChipImageItem.fromBean(left);
        this.right = ChipImageItem.fromBean(right);
    }

    @Override
    public int getViewType() {
        return 1026;
    }
}
