package com.ximalaya.xiaoya.internal.core.cache.value;

/**
 * Access to one stored preference value.
 */
public interface PrefValueCallback<T> {

    T get();

    void set(T value);
}
