package com.jaltalor.platform.utils.codec;

public interface Encoder2 {
    String encode(Object... objects);
}
