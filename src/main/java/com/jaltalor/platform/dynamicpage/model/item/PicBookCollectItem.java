/*
 * Row of type 1297 with no data; the adapter builds a PicBookCollectView for it and supplies the
 * content service.
 */
package com.jaltalor.platform.dynamicpage.model.item;

import com.jaltalor.platform.dynamicpage.model.DynamicItem;
import com.jaltalor.platform.ui.base.adapter.MultiItem;

public class PicBookCollectItem extends DynamicItem implements MultiItem {
    public PicBookCollectItem() {
    }
 @Override
    public int getViewType() {
        return 1297;
    }
}
