/*
 * Wraps a string-keyed map of request parameters: putValue returns this for chaining, getValue
 * reads a value, and forEach visits each entry. The second constructor keeps the given map itself,
 * so writes show in the caller's map.
 */
package com.ximalaya.ting.android.upload.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 请求参数对象
 */
public final class Params {

    public interface Consumer {

        void accept(String name, Object value);
    }

    private Map<String, Object> params;

    public Params() {
        // A HashMap, so forEach visits entries in no set order.
        this(new HashMap<String, Object>());
    }

    public Params(Map<String, Object> params) {
        this.params = params;
    }

    public void forEach(Consumer consumer) {
        Set<Entry<String, Object>> entrySet = params.entrySet();
        for (Entry<String, Object> o : entrySet) {
            consumer.accept(o.getKey(), o.getValue());
        }
    }

    public Object getValue(String key) {
        return params.get(key);
    }

    public Params putValue(String key, Object value) {
        params.put(key, value);
        return this;
    }

}
