/*
 * Process-wide cache from a reflected Method to its PrefField, reached through
 * Holder.getInstance(). The first lookup for a method builds the field from its PrefKey and
 * DefaultValue annotations while holding a lock on the map. Later lookups return that same
 * instance.
 */
package com.ximalaya.xiaoya.internal.core.cache;

import com.ximalaya.xiaoya.internal.core.cache.annotation.DefaultValue;
import com.ximalaya.xiaoya.internal.core.cache.annotation.PrefKey;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ProxyMethodCache {

    private final Map<Method, PrefField> methodCache = new LinkedHashMap<>();

    private ProxyMethodCache() {
    }

    final PrefField getFieldInfo(Method method) {
        PrefField requestFactory;

        // Holding the lock across both the lookup and the insert keeps two threads from building
        // separate PrefFields for one method. If the Builder throws, nothing is cached and the
        // next call tries again.
        synchronized (methodCache) {
            requestFactory = methodCache.get(method);
            if (requestFactory == null) {
                PrefField.Builder builder = new PrefField.Builder(method);

                Annotation[] annotations = builder.annotations;
                int count = annotations.length;

                // Other annotations are ignored. Without PrefKey the key stays null. Without DefaultValue,
                // reads of non-String types return null.
                for (int i = 0; i < count; ++i) {
                    Annotation annotation = annotations[i];
                    if (annotation instanceof PrefKey) {
                        builder.key = ((PrefKey)annotation).value();
                    } else if (annotation instanceof DefaultValue) {
                        builder.defaultValue = ((DefaultValue)annotation).value();
                    }
                }

                requestFactory = new PrefField(builder);
                methodCache.put(method, requestFactory);
            }
        }

        return requestFactory;
    }

    public static final class Holder {
        /**
         * Created when Holder is first initialized, that is on the first getInstance() call, which
         * the JVM performs once even with concurrent callers.
         */
        private static final ProxyMethodCache INSTANCE = new ProxyMethodCache();

        public static ProxyMethodCache getInstance() {
            return INSTANCE;
        }
    }

}
