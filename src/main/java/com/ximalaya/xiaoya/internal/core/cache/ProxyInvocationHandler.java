package com.ximalaya.xiaoya.internal.core.cache;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ProxyInvocationHandler implements InvocationHandler {

    final ProxyMethodCache cache;

    public ProxyInvocationHandler(ProxyMethodCache cache) {
        this.cache = cache;
    }

    /**
     * Every non-Object call returns a new handler object. The preference is read or written only
     * when get or set is called on it.
     */
    @Override
    public final Object invoke(Object proxy, Method method, Object... args) throws IllegalAccessException
            , InvocationTargetException {
        // equals, hashCode and toString run on this handler itself and never touch preference
        // data.
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        } else {
            // 获取方法对应的PrefField
            PrefField info = this.cache.getFieldInfo(method);

            // 通过info，构建出一个包装类PrefValueHandler来处理对属性的操作
            return new PrefValueHandler(info);
        }
    }
}
