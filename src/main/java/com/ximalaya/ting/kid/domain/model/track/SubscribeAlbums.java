/*
 * Holds one page of subscriptions together with a caller-supplied flag that tells whether this
 * page is the last; both are stored exactly as given.
 */
package com.ximalaya.ting.kid.domain.model.track;

import com.ximalaya.ting.kid.domain.model.userdata.Subscription;

import java.util.List;

public class SubscribeAlbums {

    private List<Subscription> content;
    private boolean last;

    public SubscribeAlbums(List<Subscription> content, boolean last) {
        this.content = content;
        this.last = last;
    }

    public List<Subscription> getContent() {
        return content;
    }

    public boolean isLast() {
        return last;
    }
}
