package com.jaltalor.rxcore.common;

import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.subscriptions.CompositeSubscription;

/**
 * Collects subscriptions in one composite. removeSubscription and destroySubscription both
 * unsubscribe everything collected so far; later additions go to a new composite.
 */
public class SimpleSubscriptionEnable implements SubscriptionEnable {

    private CompositeSubscription subscriptions;

    @Override
    public void addSubscription(Subscription subscription) {
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(subscription);
    }

    public void removeSubscription() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }

    public void destroySubscription() {
        removeSubscription();
    }
}
