package com.ximalaya.ting.kid.listener;

/**
 * A page that can scroll its content back to the top, e.g. when its tab is selected again.
 */
public interface IScrollUp {

    void scroll2Top();
}
