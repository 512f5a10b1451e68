/*
 * Declares one boolean query, canDrawSwipe, for implementers to answer.
 */
package com.ximalaya.ting.kid.fragmentui.swipfragment;

public interface DrawState {
    boolean canDrawSwipe();
}
