/*
 * Queue item kind that getSecondaryItem looks up; it adds no state.
 */
package com.ximalaya.ting.kid.playerservice.model.queue;

public class SecondaryItem extends QueueItem {
    public SecondaryItem(String name) {
        super(name);
    }
}
