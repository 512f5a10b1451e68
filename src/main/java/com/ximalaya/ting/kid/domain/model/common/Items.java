package com.ximalaya.ting.kid.domain.model.common;

import java.io.Serializable;
import java.util.List;

/**
 * One loaded page of a list: its items, whether more follow, and the total count.
 */
public class Items<T> implements Serializable {

    public final List<T> items;
    public final boolean hasMore;
    public final long total;

    public Items(List<T> items, boolean hasMore, long total) {
        this.items = items;
        this.hasMore = hasMore;
        this.total = total;
    }
}
