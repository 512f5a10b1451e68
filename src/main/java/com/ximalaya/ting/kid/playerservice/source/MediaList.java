/*
 * Media source that exposes its items by long index; any of its accesses may throw.
 */
package com.ximalaya.ting.kid.playerservice.source;

import com.ximalaya.ting.kid.playerservice.model.Media;

public interface MediaList<T extends Media> extends MediaSource {

    long size() throws Throwable;
    T get(long index) throws Throwable;
    long indexOf(T media) throws Throwable;

}
