/*
 * Base for queue entries: a name set at construction and a disabled flag, which ItemQueue lookups
 * skip when it is true.
 */
package com.ximalaya.ting.kid.playerservice.model.queue;

/**
 * Abstract class of queue item.
 */
abstract public class QueueItem {
    private boolean disabled;
    private String name;

    public QueueItem(String name) {
        this.name = name;
        setDisabled(false);
    }

    public String getName() {
        return name;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public QueueItem setDisabled(boolean b) {
        this.disabled = b;
        return this;
    }

}
