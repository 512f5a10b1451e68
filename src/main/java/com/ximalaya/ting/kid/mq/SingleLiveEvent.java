package com.ximalaya.ting.kid.mq;

import android.util.Log;

import androidx.lifecycle.r;
import androidx.lifecycle.w;
import androidx.lifecycle.x;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends w<T> {

    // set on each new value, cleared once an observer has been notified
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void h(r lifecycleOwner, final x<? super T> observer) {
        if (g()) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }

        super.h(lifecycleOwner, new x<T>() {
            @Override
            public void a(T t) {
                if (pending.compareAndSet(true, false)) {
                    observer.a(t);
                }
            }
        });
    }

    @Override
    public void n(T t) {
        pending.set(true);
        super.n(t);
    }

}
