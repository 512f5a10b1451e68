/*
 * Spacer row of type 1538, drawn by DividerView, visible by default and with no extra padding.
 */
package com.jaltalor.platform.dynamicpage.model;

import com.jaltalor.platform.ui.base.adapter.MultiItem;
import com.jaltalor.platform.utils.DensityUtils;

public class DividerItem extends DynamicItem implements MultiItem {
    public int spacingPx;
    public int extraPadding;
    public boolean visible;

    public DividerItem() {
        extraPadding = 0;
        visible = true;
        // The height is converted from dp to pixels once, here; the default is 5 dp.
        spacingPx = DensityUtils.dp2px(5f);
    }

    public DividerItem(int spacingDp) {
        extraPadding = 0;
        visible = true;
        spacingPx = DensityUtils.dp2px(spacingDp);
    }

    @Override
    public int getViewType() {
        return 1538;
    }

}
