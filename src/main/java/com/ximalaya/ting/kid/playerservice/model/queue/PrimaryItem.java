/*
 * Queue item kind that getPrimaryItem looks up; it adds no state.
 */
package com.ximalaya.ting.kid.playerservice.model.queue;

public class PrimaryItem extends QueueItem {
    public PrimaryItem(String name) {
        super(name);
    }
}
