/*
 * Gives callers one reactive-stream type that works over whichever RxJava major version is present
 * at runtime. The static factories pick a StaticObservable implementation once, by probing for the
 * RxJava 1 and then the RxJava 2 Observable class through ReflectLoader, and delegate every call
 * to it. The abstract instance methods are left to subclasses.
 */
package com.jaltalor.rxcore;

import android.util.Log;

import com.jaltalor.rxcore.functions.Action1;
import com.jaltalor.rxcore.functions.Func1;

import common.util.reflect.ReflectLoader;

import java.util.concurrent.TimeUnit;

public abstract class Observable<T>{
    /**
     * Null until the first factory call sets it, then reused by every later call.
     */
    private static StaticObservable staticObservable;

    private static void checkStaticObservable() {
        if (staticObservable == null) {
            // RxJava 1 is checked before RxJava 2, so when both are present the 1.x wrapper is
            // chosen.
            if (ReflectLoader.hasClass("rx.Observable")) {
                staticObservable = (StaticObservable) ReflectLoader.newInstance("com.jaltalor.wrapper.rx.StaticObservableImpl");
            } else if (ReflectLoader.hasClass("io.reactivex.Observable")) {
                staticObservable = (StaticObservable) ReflectLoader.newInstance("com.jaltalor.wrapper.rx2.StaticObservableImpl");
            } else {
                // With neither version present, the error is logged and thrown and the field stays
                // null, so the next factory call probes again.
                RuntimeException e = new RuntimeException("RxJava not exist. please setting 1.xx or 2.xx version.");
                Log.e("JaltalorPlatformTAG", "RxCore checkStaticObservable()", e);
                throw e;
            }
        }
    }

    public static <T> Observable<T> create(Func1<Void, T> onSubscribe) {
        // Each factory runs the check first, so any of them can throw the exception above.
        checkStaticObservable();
        return staticObservable.create(onSubscribe);
    }

    public static RxBus createRxBus(){
        checkStaticObservable();
        return staticObservable.createRxBus();
    }

    public static Observable<Long> interval(long delay, long period, TimeUnit unit) {
        checkStaticObservable();
        return staticObservable.interval(delay, period, unit);
    }

    public abstract <R> Observable<R> flatMap(Func1<? super T, ? extends Observable<? extends R>> func);

    public abstract Observable<T> delay(long delayMillis);

    public abstract Subscription subscribe(Action1<? super T> onNext);

    public abstract Subscription subscribe(Observer<? super T> observer);

    public abstract Subscription subscribeOnMainUI(Observer<? super T> observer);
}
