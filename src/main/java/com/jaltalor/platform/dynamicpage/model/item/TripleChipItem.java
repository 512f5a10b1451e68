/*
 * Row of type 1025, drawn by W_3_NView, that holds three chips converted in order by
 * ChipImageItem.fromBean; null beans become the shared EMPTY chip. Subclasses reuse the three
 * fields and change only the view type.
 */
package com.jaltalor.platform.dynamicpage.model.item;

import com.jaltalor.platform.dynamicpage.model.DynamicItem;
import com.jaltalor.platform.http.bean.dynamicpage.ChipImageBean;
import com.jaltalor.platform.ui.base.adapter.MultiItem;

public class TripleChipItem extends DynamicItem implements MultiItem {
    public ChipImageItem first;
    public ChipImageItem second;
    public ChipImageItem third;

    public TripleChipItem(ChipImageBean first, ChipImageBean second, ChipImageBean third) {
        this.first = ChipImageItem.fromBean(first);
        this.second = ChipImageItem.fromBean(second);
        this.third = ChipImageItem.fromBean(third);
    }

    @Override
    public int getViewType() {
        return 1025;
    }
}
