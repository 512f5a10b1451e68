/*
 * Gives a list page of RecommendItem its own type; the items, hasMore and total come from Items.
 */
package com.ximalaya.ting.kid.domain.model.column;

import com.ximalaya.ting.kid.domain.model.common.Items;

import java.util.List;

public class RecommendItems extends Items<RecommendItem> {

    public RecommendItems(List<RecommendItem> items, boolean hasMore, long total) {
        super(items, hasMore, total);
    }
}
