/*
 * No-op callback for a changed int value; subclasses override it.
 */
package com.ximalaya.ting.kid.playerservice.listener;

public class IntListener {
    public void onValueChanged(int value) {

    }
}
