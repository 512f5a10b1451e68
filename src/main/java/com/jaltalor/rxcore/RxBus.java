package com.jaltalor.rxcore;

/**
 * Event bus handed out by Observable.createRxBus(); the implementation comes with the RxJava
 * wrapper in use.
 */
public interface RxBus {
}
