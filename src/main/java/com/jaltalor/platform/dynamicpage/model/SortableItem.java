/*
 * Adds the sourceSort setter to HasViewType, with the same signature that DynamicItem declares.
 */
package com.jaltalor.platform.dynamicpage.model;

/**
 * 排序dynamic Item
 */
public interface SortableItem extends HasViewType {

    void setSourceSort(int sourceSort);
}
