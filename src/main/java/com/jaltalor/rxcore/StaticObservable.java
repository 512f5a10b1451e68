package com.jaltalor.rxcore;

import com.jaltalor.rxcore.functions.Func1;

import java.util.concurrent.TimeUnit;

/**
 * The static factories of Observable, implemented once per RxJava version and loaded by name.
 */
public interface StaticObservable {

    <T> Observable<T> create(Func1<Void, T> onSubscribe);

    RxBus createRxBus();

    Observable<Long> interval(long delay, long period, TimeUnit unit);
}
