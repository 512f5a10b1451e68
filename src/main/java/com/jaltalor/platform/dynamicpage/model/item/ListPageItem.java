/*
 * Row of type 1035, rendered by ListPageView, that wraps a list of chip entries; the list
 * reference is stored as given.
 */
package com.jaltalor.platform.dynamicpage.model.item;

import com.jaltalor.platform.dynamicpage.model.DynamicItem;
import com.jaltalor.platform.ui.base.adapter.MultiItem;

import java.util.List;

public class ListPageItem extends DynamicItem implements MultiItem {
    public List<ChipListEntry> items;

    public ListPageItem(List<ChipListEntry> items) {
        this.items = items;
    }

    @Override
    public int getViewType() {
        return 1035;
    }
}
