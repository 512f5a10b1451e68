package com.ximalaya.ting.kid.viewmodel.common;

/**
 * A result posted once per event through LiveData; observers read it like any Result2.
 */
public class Event2<T> extends Result2<T> {

    public Event2<T> setContent(T content) {
        setValue(content);
        return this;
    }
}
