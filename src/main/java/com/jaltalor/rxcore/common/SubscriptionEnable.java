package com.jaltalor.rxcore.common;

import com.jaltalor.rxcore.Subscription;

/**
 * Owner of subscriptions: what is added here is unsubscribed when the owner goes away.
 */
public interface SubscriptionEnable {

    void addSubscription(Subscription subscription);
}
