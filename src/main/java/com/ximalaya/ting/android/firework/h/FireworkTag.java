/*
 * Empty marker interface; implementing it adds only the type.
 */
package com.ximalaya.ting.android.firework.h;

public interface FireworkTag {
}
