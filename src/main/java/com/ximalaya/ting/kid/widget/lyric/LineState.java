/*
 * Three constants naming the display states a lyric line can be in.
 */
package com.ximalaya.ting.kid.widget.lyric;

public enum LineState {

    NORMAL, HIGHT_LIGHT, TRY_SELECTED
}
