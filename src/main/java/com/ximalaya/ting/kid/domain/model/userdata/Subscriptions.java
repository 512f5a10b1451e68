/*
 * A page of subscriptions plus a hasMore flag. The list is wrapped read-only, and a null list
 * throws NullPointerException.
 */
package com.ximalaya.ting.kid.domain.model.userdata;

import java.util.Collections;
import java.util.List;

public class Subscriptions {

    public final List<Subscription> subscriptions;
    public final boolean hasMore;

    public Subscriptions(List<Subscription> subscriptions, boolean hasMore) {
        this.subscriptions = Collections.unmodifiableList(subscriptions);
        this.hasMore = hasMore;
    }
}
