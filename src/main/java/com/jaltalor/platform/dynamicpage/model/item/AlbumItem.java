/*
 * Row for a queried album, of type 1036; the adapter renders every such row with its single shared
 * recommendation view.
 */
package com.jaltalor.platform.dynamicpage.model.item;

import com.jaltalor.platform.dynamicpage.model.DynamicItem;
import com.jaltalor.platform.ui.base.adapter.MultiItem;
import com.ximalaya.ting.kid.domain.model.album.QueryAlbumsByContentIdBean;

public class AlbumItem extends DynamicItem implements MultiItem {
    public QueryAlbumsByContentIdBean album;

    public AlbumItem(QueryAlbumsByContentIdBean album) {
        this.album = album;
    }

    @Override
    public int getViewType() {
        return 1036;
    }
}
