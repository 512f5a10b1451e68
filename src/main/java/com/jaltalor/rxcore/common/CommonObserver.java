package com.jaltalor.rxcore.common;

import com.jaltalor.rxcore.Observer;

/**
 * Observer that only needs onNext and an error message. A failure is handed on as its message.
 */
public abstract class CommonObserver<T> implements Observer<T> {

    @Override
    public void onCompleted() {
        // Completion carries no data; subclasses act in onNext and onError only.
    }

    @Override
    public void onError(Throwable e) {
        onError(e == null ? null : e.getMessage());
    }

    public abstract void onError(String msg);
}
