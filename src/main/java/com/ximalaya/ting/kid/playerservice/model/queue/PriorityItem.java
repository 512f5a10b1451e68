package com.ximalaya.ting.kid.playerservice.model.queue;

/**
 * Queue item with a priority; the enabled one with the lowest value is picked first.
 */
public class PriorityItem extends QueueItem {
    /**
     * In ItemQueue.getLowestPriorityItem, the lower value wins.
     */
    private int priority;
    protected PriorityItem() {
        super(null);
    }

    public int getPriority() {
        return priority;
    }

}
