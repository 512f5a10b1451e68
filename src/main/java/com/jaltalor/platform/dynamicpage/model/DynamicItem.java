/*
 * Base for every list row: subclasses supply a view type, and each row carries the sourceSort
 * number that the adapter orders by.
 */
package com.jaltalor.platform.dynamicpage.model;

import com.jaltalor.platform.ui.base.adapter.MultiItem;

public abstract class DynamicItem implements HasViewType, MultiItem {

    private int sourceSort;

    public int getSourceSort() {
        return sourceSort;
    }

    public void setSourceSort(int sourceSort) {
        this.sourceSort = sourceSort;
    }

}
