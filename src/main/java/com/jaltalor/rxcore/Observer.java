/*
 * Callback for a stream's values, its failure and its completion.
 */
package com.jaltalor.rxcore;

public interface Observer<T> {

    void onCompleted();

    void onError(Throwable e);

    void onNext(T t);
}
