/*
 * Reusable carrier for an int position and an Object[] of arguments, kept in a synchronized pool
 * of up to 10 idle instances. obtain reuses one or allocates a new one. recycle resets it, and
 * returns false for null or when the pool is full.
 */
package com.ximalaya.ting.android.xmrecorder.f;

public class PooledArgs {

    private static final androidx.core.util.Pools.SynchronizedPool<PooledArgs> POOL = new androidx.core.util.Pools.SynchronizedPool<>(10);

    public static PooledArgs obtain() {
        PooledArgs pooled = POOL.acquire();
        if (pooled == null) {
            return new PooledArgs();
        }
        return pooled;
    }

    public static boolean recycle(PooledArgs pooled) {
        if (pooled == null) {
            return false;
        }
        pooled.setPosition(0);
        // With no arguments, the varargs call stores an empty array, not null.
        pooled.setArgs();
        return POOL.release(pooled);
    }

    private int position;
    private Object[] args;

    public Object[] getArgs() {
        return args;
    }

    public int getPosition() {
        return position;
    }

    public void setArgs(Object... args) {
        this.args = args;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
