/*
 * Row model with left and right chip slots, reported to adapters with view type 1283.
 */
package com.ximalaya.ting.kid.land.cards.item;

import com.jaltalor.platform.dynamicpage.model.DynamicItem;
import com.jaltalor.platform.dynamicpage.model.item.ChipImageItem;
import com.jaltalor.platform.ui.base.adapter.MultiItem;

public class DoubleImageItem extends DynamicItem implements MultiItem {
    public ChipImageItem leftItem;
    public ChipImageItem rightItem;

    @Override
    public int getViewType() {
        return 1283;
    }
}
