/*
 * Wraps one bean as a ChipImageItem for ListPageItem's list, with view type 0; a null bean becomes
 * the shared EMPTY chip.
 */
package com.jaltalor.platform.dynamicpage.model.item;

import com.jaltalor.platform.dynamicpage.model.DynamicItem;
import com.jaltalor.platform.http.bean.dynamicpage.ChipImageBean;

public class ChipListEntry extends DynamicItem {
    public ChipImageItem chip;

    public ChipListEntry(ChipImageBean data) {
        chip = ChipImageItem.fromBean(data);
    }

    @Override
    public int getViewType() {
        return 0;
    }
}
