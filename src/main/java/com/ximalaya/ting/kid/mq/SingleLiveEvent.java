/*
 * LiveData that delivers each value at most once. setValue raises a pending flag, and the observer
 * wrapper clears it atomically before forwarding, so an observer added later does not receive a
 * value that was already consumed.
 */
package com.ximalaya.ting.kid.mq;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends MutableLiveData<T> {

    // set on each new value, cleared once an observer has been notified
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(LifecycleOwner lifecycleOwner, final Observer<? super T> observer) {
        if (hasActiveObservers()) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }

        // When several wrappers are registered, whichever one wins compareAndSet gets the value
        // and the others skip it.
        super.observe(lifecycleOwner, new Observer<T>() {
            @Override
            public void onChanged(T t) {
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }
            }
        });
    }

    @Override
    public void setValue(T t) {
        // The flag must be set before super.setValue, because the observers are notified inside
        // that call.
        pending.set(true);
        super.setValue(t);
    }

}
