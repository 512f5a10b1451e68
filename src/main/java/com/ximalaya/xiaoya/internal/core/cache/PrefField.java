/*
 * Describes one preference-backed method. Builder captures the method's annotations and value
 * type. A caller then fills in key and defaultValue, and the PrefField constructor copies the
 * three values out.
 */
package com.ximalaya.xiaoya.internal.core.cache;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

final class PrefField<T> {

    String key;
    String defaultValue;
    /**
     * Raw Class taken from the method's generic return type. PrefValueHandler compares it against
     * Integer, Float, Boolean, Long and String.
     */
    final Class valueType;

    PrefField(Builder<T> builder) {
        this.key = builder.key;
        this.defaultValue = builder.defaultValue;
        this.valueType = builder.valueType;
    }

    // 根据方法及其注解收集缓存项的配置
    public static final class Builder<T> {

        final Method method;
        final Annotation[] annotations;
        final Class valueType;
        String key;
        String defaultValue;

        public Builder(Method method) {
            this.method = method;
            this.annotations = method.getAnnotations();

            Type type = method.getGenericReturnType();
            // Needs a parameterized return type whose first argument is a plain class, so
            // Foo<Integer> gives Integer.class. A raw return type fails the ParameterizedType
            // cast, and a nested generic argument fails the Class cast, each with
            // ClassCastException.
            valueType = (Class)((ParameterizedType)type).getActualTypeArguments()[0];
        }
    }
}
