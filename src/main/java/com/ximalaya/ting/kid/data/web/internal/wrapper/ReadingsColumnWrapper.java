/*
 * Converts a paged list of album entries into ColumnItems for a readings column.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.column.ColumnItem;
import com.ximalaya.ting.kid.domain.model.column.ColumnItems;

import java.util.ArrayList;
import java.util.List;

public class ReadingsColumnWrapper extends BaseWrapper<ReadingsColumnWrapper.Data> {

    public static class Data {
        public long totalCount;
        public List<AlbumWrapper> contentList;
        public boolean isLast = true;
    }

    /**
     * Albums are converted in list order, and a null contentList throws. The second ColumnItems
     * argument is !isLast, and isLast starts true, so a response that never sets it gives false.
     */
    public ColumnItems toColumnItems() {
        List<ColumnItem> items = new ArrayList<>();
        for (AlbumWrapper albumWrapper : data.contentList) {
            items.add(albumWrapper.convert());
        }
        return new ColumnItems(items, !data.isLast, data.totalCount);
    }

}
