package com.ximalaya.ting.kid.domain.model.column;

import com.ximalaya.ting.kid.domain.model.common.Items;

import java.util.List;

public class ColumnItems extends Items<ColumnItem> {

    /**
     * Adds nothing to Items. It gives column pages their own type.
     */
    public ColumnItems(List<ColumnItem> items, boolean hasMore, long total) {
        super(items, hasMore, total);
    }
}
