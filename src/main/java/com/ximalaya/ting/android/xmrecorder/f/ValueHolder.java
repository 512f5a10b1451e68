/*
 * Immutable holder for one int. The constructor's enable flag is accepted but not stored.
 */
package com.ximalaya.ting.android.xmrecorder.f;

public class ValueHolder {
    private final int value;
    public ValueHolder(int newValue, boolean enable) {
        value = newValue;
    }

    public int getValue() {
        return value;
    }
}
