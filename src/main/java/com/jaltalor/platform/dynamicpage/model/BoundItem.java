/*
 * Binds a source object to a list row and builds its ItemDetail once, on the first getEntry call,
 * through fillEntry.
 */
package com.jaltalor.platform.dynamicpage.model;

public abstract class BoundItem<T> extends DynamicItem {
    protected final T data;
    private ItemDetail cachedEntry;

    public BoundItem(T data) {
        this.data = data;
    }

    public ItemDetail getEntry() {
        if (cachedEntry == null) {
            cachedEntry = new ItemDetail();
            // Data is set before fillEntry runs, so fillEntry can read it or replace it.
            cachedEntry.setData(data);
            fillEntry(cachedEntry, data);
        }
        return cachedEntry;
    }

    protected abstract void fillEntry(ItemDetail entry, T data);
}
