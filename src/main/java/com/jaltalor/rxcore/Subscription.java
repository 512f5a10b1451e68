/*
 * Handle used to stop a stream and ask whether that happened.
 */
package com.jaltalor.rxcore;

public interface Subscription {

    void unsubscribe();

    boolean isUnsubscribed();
}
