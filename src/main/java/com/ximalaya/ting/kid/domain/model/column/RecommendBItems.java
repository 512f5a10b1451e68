/*
 * Gives a list page of RecommendBItem its own type; the items, hasMore and total come from Items.
 */
package com.ximalaya.ting.kid.domain.model.column;

import com.ximalaya.ting.kid.domain.model.common.Items;

import java.util.List;

public class RecommendBItems extends Items<RecommendBItem> {

    public RecommendBItems(List<RecommendBItem> items, boolean hasMore, long total) {
        super(items, hasMore, total);
    }
}
