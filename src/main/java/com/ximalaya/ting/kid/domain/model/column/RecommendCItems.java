/*
 * Page of type-C feed sections that passes items, the has-more flag and the total straight to the
 * generic Items base.
 */
package com.ximalaya.ting.kid.domain.model.column;

import com.ximalaya.ting.kid.domain.model.common.Items;

import java.util.List;

public class RecommendCItems extends Items<RecommendCItem> {

    public RecommendCItems(List<RecommendCItem> items, boolean hasMore, long total) {
        super(items, hasMore, total);
    }
}
