/*
 * Adapts an RxJava 1 observable to this project's Observable, Observer, Subscription and Action1
 * types by wrapping it and translating each call. delay and flatMap return new ObservableImpl
 * wrappers around the derived rx observable, and every subscribe returns a SubscriptionWrapper.
 * The subscribe forms differ in threading: the Observer form adds no scheduler, subscribeOnMainUI
 * runs upstream on the io scheduler and delivers on the Android main thread, and the Action1 form
 * only moves delivery to the main thread.
 */
package com.jaltalor.wrapper.rx;

import com.jaltalor.rxcore.Observable;
import com.jaltalor.rxcore.Observer;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.functions.Action1;
import com.jaltalor.rxcore.functions.Func1;

import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ObservableImpl<T> extends Observable<T> {
    /**
     * The wrapped rx observable; it is never replaced, so each operator builds a new wrapper.
     */
    private final rx.Observable observable;

    public ObservableImpl(rx.Observable observable) {
        this.observable = observable;
    }

    @Override
    public Observable delay(long delay) {
        // Delay is in milliseconds; this wrapper is left unchanged.
        final rx.Observable observable = this.observable.delay(delay, TimeUnit.MILLISECONDS);
        return new ObservableImpl(observable);
    }

    @Override
    public <R> Observable<R> flatMap(final Func1<? super T, ? extends Observable<? extends R>> func) {
        final rx.Observable<R> observable = this.observable.flatMap(new rx.functions.Func1<T, rx.Observable<R>>() {
            @Override
            public rx.Observable<R> call(T t) {
                Observable<? extends R> temp = func.call(t);
                // The function must return an ObservableImpl, since its inner rx observable is
                // unwrapped by a cast; any other Observable subclass makes the cast throw
                // ClassCastException.
                return ((ObservableImpl) temp).observable;
            }
        });
        return new ObservableImpl(observable);
    }

    @Override
    public Subscription subscribe(Observer<? super T> observer) {
        final rx.Subscription subscription = observable.subscribe(new SubscriberWrapper(observer));
        return new SubscriptionWrapper(subscription);
    }

    @Override
    public Subscription subscribeOnMainUI(Observer<? super T> observer) {
        final rx.Subscription subscription = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SubscriberWrapper(observer));
        return new SubscriptionWrapper(subscription);
    }

    @Override
    public Subscription subscribe(Action1<? super T> action1) {
        // Only values are passed on; with no error action, RxJava 1 signals an error as
        // OnErrorNotImplementedException.
        final rx.Subscription subscription = observable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1Wrapper(action1));
        return new SubscriptionWrapper(subscription);
    }

    /**
     * Exposes an rx.Subscription through the project's Subscription interface, delegating both
     * calls.
     */
    private static class SubscriptionWrapper implements Subscription {
        private final rx.Subscription subscription;

        public SubscriptionWrapper(rx.Subscription subscription) {
            this.subscription = subscription;
        }

        @Override
        public boolean isUnsubscribed() {
            return this.subscription.isUnsubscribed();
        }

        @Override
        public void unsubscribe() {
            this.subscription.unsubscribe();
        }
    }


    /**
     * Bridges the project Action1 to rx's Action1 so values reach it unchanged.
     */
    private static class Action1Wrapper<T> implements rx.functions.Action1<T> {
        private final Action1 action1;

        public Action1Wrapper(Action1 action1) {
            this.action1 = action1;
        }

        @Override
        public void call(T t) {
            action1.call(t);
        }
    }

    /**
     * Forwards each rx event to the project Observer.
     */
    private static class SubscriberWrapper<T> extends Subscriber<T> {

        private final Observer<T> observer;

        public SubscriberWrapper(Observer<T> observer) {
            this.observer = observer;
        }

        @Override
        public void onCompleted() {
            observer.onCompleted();
        }

        @Override
        public void onError(Throwable e) {
            this.observer.onError(e);
        }

        @Override
        public void onNext(T t) {
            // An exception thrown from the observer's onNext goes to the observer's own onError
            // instead of being thrown into the rx chain.
            try {
                this.observer.onNext(t);
            } catch (Exception e) {
                this.onError(e);
            }
        }
    }
}
