/*
 * Collects string key/value pairs in insertion order through put methods that return the same
 * instance for chaining, then copies them out as a Pair array. Duplicate keys are kept as separate
 * entries.
 */
package com.jaltalor.platform.trace;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据统计参数实体
 *
 */
public class TraceParams {

    private final List<Pair<String, String>> params = new ArrayList<>();

    public Pair<String, String>[] toPairArray() {
        // The array is sized to the list, so toArray fills and returns it directly.
        return params.toArray(new Pair[params.size()]);
    }

    public TraceParams putInt(String key, int value) {
        params.add(Pair.create(key, String.valueOf(value)));
        return this;
    }

    public TraceParams putLong(String key, long value) {
        params.add(Pair.create(key, String.valueOf(value)));
        return this;
    }

    public TraceParams putString(String key, String value) {
        // String.valueOf stores a null value as the text "null", not as null.
        params.add(Pair.create(key, String.valueOf(value)));
        return this;
    }
}
