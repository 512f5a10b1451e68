package com.jaltalor.wrapper.rx;

import com.jaltalor.rxcore.Observable;
import com.jaltalor.rxcore.RxBus;
import com.jaltalor.rxcore.StaticObservable;
import com.jaltalor.rxcore.functions.Func1;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The static factories of rxcore Observable over RxJava 1. Loaded by name from Observable when
 * rx.Observable is on the classpath, so it keeps its public no-argument constructor.
 */
public class StaticObservableImpl implements StaticObservable {

    /**
     * Each subscription calls onSubscribe once (with null) and emits its result, then completes.
     * Anything it throws goes to the subscriber's onError instead.
     */
    @Override
    public <T> Observable<T> create(final Func1<Void, T> onSubscribe) {
        final rx.Observable<T> observable = rx.Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() {
                return onSubscribe.call(null);
            }
        });
        return new ObservableImpl<T>(observable);
    }

    @Override
    public RxBus createRxBus() {
        return new RxBusImpl();
    }

    @Override
    public Observable<Long> interval(long delay, long period, TimeUnit unit) {
        return new ObservableImpl<Long>(rx.Observable.interval(delay, period, unit));
    }
}
