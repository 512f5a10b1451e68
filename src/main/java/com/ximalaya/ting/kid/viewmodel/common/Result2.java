/*
 * Mutable value-or-error holder whose chained setters let callers build and post it in one
 * expression; nothing stops both fields being set.
 */
package com.ximalaya.ting.kid.viewmodel.common;

public class Result2<T> {

    private T value;
    private Throwable error;

    public T getValue() {
        return value;
    }

    public Throwable getError() {
        return error;
    }

    public Result2<T> setValue(T value) {
        this.value = value;
        return this;
    }

    public Result2<T> setError(Throwable error) {
        this.error = error;
        return this;
    }
}
