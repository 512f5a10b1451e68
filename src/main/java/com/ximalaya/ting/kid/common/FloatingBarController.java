/*
 * Lets callers set the gravity used to place a floating player bar.
 */
package com.ximalaya.ting.kid.common;

public interface FloatingBarController {

    void setPlayerGravity(int gravity);
}
