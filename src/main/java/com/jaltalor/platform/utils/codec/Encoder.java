/*
 * Turns any number of values into one string; each implementation decides how.
 */
package com.jaltalor.platform.utils.codec;

public interface Encoder {
    String encode(Object... objects);
}
