package com.ximalaya.ting.kid.playerservice.source;

/**
 * Where the media around the current one come from. The camera calls init before reading it.
 */
public interface MediaSource {

    void init() throws Throwable;

}
