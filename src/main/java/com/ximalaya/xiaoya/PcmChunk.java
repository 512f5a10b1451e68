/*
 * Holds one frame of PCM bytes and a final-frame flag, backed by a static free list of at most 50
 * chunks guarded by a lock. obtain takes a pooled chunk or builds a new one; either way the bytes
 * are copied, so the caller may reuse its buffer.
 */
package com.ximalaya.xiaoya;

public final class PcmChunk {

    byte[] data;
    boolean last;

    private PcmChunk(byte[] data, int size, boolean last) {
        // The copy is sized to the whole source array, not to size, with the tail zero-filled:
        // reading 300 of 512 bytes gives 512 bytes, the last 212 zero; a non-positive size leaves
        // data null.
        if (size > 0) {
            this.data = new byte[data.length];
            copyInto(data, this.data, size);
        }
        this.last = last;
    }

    public static PcmChunk obtain(byte[] buffer, int size, boolean last) {
        PcmChunk chunk;
        synchronized (poolLock) {
            chunk = poolHead;
            if (chunk != null) {
                poolHead = chunk.nextFree;
                chunk.nextFree = null;
                poolSize--;
            }
        }
        if (chunk == null) {
            return new PcmChunk(buffer, size, last);
        }

        copyInto(buffer, chunk.data, size);
        chunk.last = last;
        return chunk;
    }

    private static void copyInto(byte[] from, byte[] to, int size) {
        for (int i = 0; i < to.length; i++) {
            if (i < size) {
                to[i] = from[i];
            } else {
                to[i] = 0;
            }
        }
    }

    private static final Object poolLock = new Object();
    private static PcmChunk poolHead;
    private static int poolSize;
    // 空闲链表中的下一个
    private PcmChunk nextFree;

    public void recycle() {
        synchronized (poolLock) {
            // 池中最多保留50个
            if (poolSize >= 50) return;
            nextFree = poolHead;
            poolHead = this;
            poolSize++;
        }
    }
}
