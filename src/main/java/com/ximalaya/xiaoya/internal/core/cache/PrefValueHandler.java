/*
 * Typed get/set view over one PrefField. Each call branches on the field's value type and forwards
 * to the matching PrefCache method, converting the string default to that type first. Exceptions
 * are printed and swallowed, so get returns null and set stores nothing.
 */
package com.ximalaya.xiaoya.internal.core.cache;

import com.ximalaya.xiaoya.internal.core.cache.value.PrefValueCallback;

final class PrefValueHandler<T> implements PrefValueCallback<T> {

    private final PrefField<T> field;

    public PrefValueHandler(PrefField<T> field) {
        this.field = field;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final T get() {
        String key = field.key;
        String defValue = field.defaultValue;

        Class cls = field.valueType;

        try {
            if (cls == Integer.class) {
                // The default is parsed before the cache is asked. An unparsable default such as
                // "abc" for an Integer field throws NumberFormatException, and get returns null
                // even when a value is stored. A null default also fails for Integer, Long and
                // Float, while Boolean.parseBoolean(null) gives false.
                return (T)cls.cast(PrefCache.getInt(key, Integer.parseInt(defValue)));
            } else if (cls == Float.class) {
                return (T)cls.cast(PrefCache.getFloat(key, Float.parseFloat(defValue)));
            } else if (cls == Boolean.class) {
                return (T)cls.cast(PrefCache.getBoolean(key, Boolean.parseBoolean(defValue)));
            } else if (cls == Long.class) {
                return (T)cls.cast(PrefCache.getLong(key, Long.parseLong(defValue)));
            } else if (cls == String.class) {
                return (T)cls.cast(PrefCache.getString(key, defValue));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Reached for any value type other than the five handled above.
        return null;
    }

    @Override
    public final void set(T value) {
        String key = field.key;
        Class cls = field.valueType;

        try {
            if (cls == Integer.class) {
                // A null value fails unboxing, and a value of another type fails the cast. Both
                // land in the catch, and nothing is stored.
                PrefCache.setInt(key, (Integer)value);
            } else if (cls == Float.class) {
                PrefCache.setFloat(key, (Float)value);
            } else if (cls == Boolean.class) {
                PrefCache.setBoolean(key, (Boolean)value);
            } else if (cls == Long.class) {
                PrefCache.setLong(key, (Long)value);
            } else if (cls == String.class) {
                PrefCache.setString(key, (String)value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
