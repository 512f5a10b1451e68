/*
 * No-op callback for a new width and height; override it to react.
 */
package com.ximalaya.ting.kid.playerservice.listener;

public class SizeListener {
    public void onSizeChanged(int width, int height) {

    }
}
