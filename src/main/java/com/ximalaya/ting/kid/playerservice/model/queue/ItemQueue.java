/*
 * Keeps a set of queue items and looks up enabled ones by kind: the enabled PriorityItem with the
 * smallest priority, or an enabled PrimaryItem or SecondaryItem. Disabled items stay in the set,
 * but every lookup skips them and returns null when nothing enabled matches.
 */
package com.ximalaya.ting.kid.playerservice.model.queue;

import com.ximalaya.ting.kid.baseutils.Checks;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A queue of {@link QueueItem}, duplicated elements never allowed.
 */
public class ItemQueue {
    /**
     * Because this is a HashSet and QueueItem defines no equals, only the same instance counts as
     * a duplicate, and iteration order is unspecified.
     */
    private Set<QueueItem> items;

    public ItemQueue() {
        this(null);
    }

    /**
     * The copy shares the item objects, so disabling an item through one queue also hides it from
     * the other.
     */
    public ItemQueue(ItemQueue copy) {
        items = new HashSet<>();
        if(copy != null) {
            //elements won't be deep copied
            items.addAll(copy.items);
        }
    }

    /**
     * Adds a item to queue.
     */
    public void addItem(QueueItem item) {
        Checks.checkNotNull(item);
        Checks.checkNotEmpty(item.getName());
        items.add(item);
    }

    public QueueItem getLowestPriorityItem() {
        PriorityItem lowestPriorityItem = null;
        for (QueueItem item : items) {
            if (item.isDisabled()) {
                continue;
            }
            if (item instanceof PriorityItem) {
                if(lowestPriorityItem == null) {
                    lowestPriorityItem = (PriorityItem) item;
                    continue;
                }
                // The strict comparison keeps the first item met on a tie: for priorities 3, 1, 1,
                // whichever 1 the set yields first wins.
                if (lowestPriorityItem.getPriority() > ((PriorityItem) item).getPriority()) {
                    lowestPriorityItem = (PriorityItem) item;
                }
            }
        }
        return lowestPriorityItem;
    }

    public QueueItem getPrimaryItem() {
        return findFirstEnabled(PrimaryItem.class);
    }

    public QueueItem getSecondaryItem() {
        return findFirstEnabled(SecondaryItem.class);
    }


    /**
     * isInstance also matches subclasses; when several enabled items match, the one returned
     * depends on the HashSet iteration order.
     */
    private QueueItem findFirstEnabled(Class targetType) {
        Iterator<QueueItem> it = items.iterator();
        while (it.hasNext()) {
            QueueItem item = it.next();
            if (item.isDisabled()) {
                continue;
            }
            if (targetType.isInstance(item)) {
                return item;
            }
        }
        return null;
    }

}
