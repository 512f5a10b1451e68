package com.ximalaya.ting.kid.data.web.internal.wrapper;

/**
 * A response or storage object that can turn itself into its domain model.
 */
public interface Convertible<T> {

    T convert();
}
