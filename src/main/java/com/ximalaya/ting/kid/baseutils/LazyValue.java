/*
 * Builds the held value on the first get, using double-checked locking on a volatile field. create
 * runs again on each get for as long as it keeps returning null.
 */
package com.ximalaya.ting.kid.baseutils;

/**
 * 双检锁懒加载
 *
 * @param t 被持有的值
 */
public abstract class LazyValue<t> {

    private volatile t value;

    protected abstract t create();

    public final t get() {
        if (null == value) {
            synchronized (this) {
                if (null == value) {
                    value = create();
                }
            }
        }
        return value;
    }
}
