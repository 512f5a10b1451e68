/*
 * Hands out heap ShortBuffers of 2048, 4096 or 8192 shorts from three synchronized pools. Each
 * pool keeps up to 10 idle buffers, and a new buffer is allocated when a pool is empty. recycle
 * returns a buffer to the pool that matches its capacity. One shared all-zero 2048-short buffer
 * serves as silence and is never pooled.
 */
package com.ximalaya.ting.android.xmrecorder.f;

import com.ximalaya.ting.android.xmutil.Logger;

import java.nio.ShortBuffer;
import java.util.Arrays;

public class ShortBufferPool {

    private static final androidx.core.util.Pools.SynchronizedPool<ShortBuffer> pool2048 = new androidx.core.util.Pools.SynchronizedPool<>(10);
    private static final androidx.core.util.Pools.SynchronizedPool<ShortBuffer> pool4096 = new androidx.core.util.Pools.SynchronizedPool<>(10);
    private static final androidx.core.util.Pools.SynchronizedPool<ShortBuffer> pool8192 = new androidx.core.util.Pools.SynchronizedPool<>(10);

    /**
     * Shared by every caller, so its contents and limit must not be changed.
     */
    private static final ShortBuffer silenceBuffer = ShortBuffer.allocate(2048);
    private static int allocatedCount = 0;

    static {
        Arrays.fill(silenceBuffer.array(), (short) 0);
        silenceBuffer.limit(2048);
    }

    public static ShortBuffer getSilenceBuffer() {
        return silenceBuffer;
    }

    public static ShortBuffer obtain2048() {
        ShortBuffer buffer = pool2048.acquire();
        if (buffer == null) {
            Logger.debug("XmRecorder", "新建buf ，第i:" + ++allocatedCount);
        }
        return buffer == null ? ShortBuffer.allocate(2048) : buffer;
    }

    public static ShortBuffer obtain4096() {
        ShortBuffer buffer = pool4096.acquire();
        return buffer == null ? ShortBuffer.allocate(4096) : buffer;
    }

    public static ShortBuffer obtain8192() {
        ShortBuffer buffer = pool8192.acquire();
        return buffer == null ? ShortBuffer.allocate(8192) : buffer;
    }

    /**
     * clear resets position to 0 and limit to capacity before pooling. If the pool already holds
     * 10 buffers, release returns false and the buffer is dropped. The IllegalStateException that
     * release throws for a buffer already in the pool is swallowed, so a second recycle adds no
     * duplicate. Any other capacity throws IllegalArgumentException.
     */
    public static void recycle(ShortBuffer buffer) {
        if (buffer == null) return;
        // 如果是静音数据,那么不需要回收
        if (buffer == silenceBuffer) {
            return;
        }
        if (buffer.capacity() == 2048) {
            buffer.clear();
            try {
                pool2048.release(buffer);
            } catch (IllegalStateException e) {
            }
        } else if (buffer.capacity() == 4096) {
            buffer.clear();
            try {
                pool4096.release(buffer);
            } catch (IllegalStateException e) {
            }
        } else if (buffer.capacity() == 8192) {
            buffer.clear();
            try {
                pool8192.release(buffer);
            } catch (IllegalStateException e) {
            }
        } else {
            buffer.clear();
            throw new IllegalArgumentException("无法回收到缓冲池，不支持的buffer长度：" + buffer.capacity());
        }
    }

    /**
     * DataPool.create multiplies this by 4 for its capacity.
     */
    public static int getDefaultSize() {
        return 2048;
    }

}
