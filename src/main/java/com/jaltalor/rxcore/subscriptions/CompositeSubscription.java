/*
 * The volatile flag lets add and isUnsubscribed skip the lock once the group is unsubscribed. add
 * re-checks the flag under the lock, so no member can slip in after unsubscribe has taken the set.
 * Both clear and unsubscribe detach the set under the lock and call the members' unsubscribe only
 * after releasing it.
 */
package com.jaltalor.rxcore.subscriptions;

import com.jaltalor.rxcore.Subscription;

import java.util.HashSet;
import java.util.Set;

/**
 * A group of subscriptions unsubscribed together. Once unsubscribed, every subscription added
 * later is unsubscribed at once; clear() unsubscribes the members and keeps the group usable.
 */
public class CompositeSubscription implements Subscription {

    private Set<Subscription> subscriptions;
    private volatile boolean unsubscribed;

    public void add(Subscription s) {
        // A null or already finished subscription is ignored rather than stored.
        if (s == null || s.isUnsubscribed()) {
            return;
        }
        if (!unsubscribed) {
            synchronized (this) {
                if (!unsubscribed) {
                    if (subscriptions == null) {
                        // Created lazily; being a set, a subscription added twice is kept and
                        // unsubscribed once.
                        subscriptions = new HashSet<>(4);
                    }
                    subscriptions.add(s);
                    return;
                }
            }
        }
        // Reached only when the group was already unsubscribed, so the newcomer is stopped at once
        // instead of being kept.
        s.unsubscribe();
    }

    public void clear() {
        Set<Subscription> toClear;
        synchronized (this) {
            // After unsubscribe the set is already gone, so clear has nothing to do and leaves the
            // flag alone.
            if (unsubscribed || subscriptions == null) {
                return;
            }
            toClear = subscriptions;
            subscriptions = null;
        }
        unsubscribeAll(toClear);
    }

    public boolean hasSubscriptions() {
        synchronized (this) {
            return !unsubscribed && subscriptions != null && !subscriptions.isEmpty();
        }
    }

    @Override
    public void unsubscribe() {
        Set<Subscription> toClear;
        synchronized (this) {
            if (unsubscribed) {
                return;
            }
            // Set before the lock is released, so any later add sees it and unsubscribes its
            // argument.
            unsubscribed = true;
            toClear = subscriptions;
            subscriptions = null;
        }
        unsubscribeAll(toClear);
    }

    @Override
    public boolean isUnsubscribed() {
        return unsubscribed;
    }

    private static void unsubscribeAll(Set<Subscription> set) {
        if (set == null) {
            return;
        }
        for (Subscription s : set) {
            s.unsubscribe();
        }
    }
}
