/*
 * Fixed-size short buffer that producers fill and a consumer drains, all guarded by one lock.
 * write blocks while the new chunk does not fit after the stored data. It first compacts unread
 * samples to the front, and otherwise waits until read or clear frees space. read copies the
 * requested count into a pooled 2048-short buffer and pads with silence when too little is stored.
 */
package com.ximalaya.ting.android.xmrecorder.f;

import com.ximalaya.ting.android.xmutil.Logger;

import java.nio.ShortBuffer;

public class DataPool {

    private final Object lock = new Object();

    /**
     * Going by the code, readPos is one past the last stored short, where the next write lands,
     * and writePos is the next unread short. Unread data is always data[writePos, readPos).
     */
    private volatile int readPos; // 当前可写位置, 读取后需要把数据挪回开头
    private volatile int writePos; // 当前可读位置

    private final int size; // 可容纳多少个 short
    private final short[] data;

    private boolean dropPending = false;

    private DataPool(int size) {
        data = new short[size];
        this.size = size;
    }

    /**
     * Example: writePos 6000 and readPos 8000 move 2000 shorts to index 0, leaving writePos 0 and
     * readPos 2000.
     */
    private void compact() {
        if (readPos - writePos >= 0) {
            // 复制数据
            System.arraycopy(data, writePos, data, 0, readPos - writePos);
            // 调整读取指针
            readPos = readPos - writePos;
            // 调整写入指针
            writePos = 0;
        }
    }

    public static DataPool create() {
        // 2048 << 2 gives room for 8192 shorts.
        return new DataPool(ShortBufferPool.getDefaultSize() << 2);
    }
    
    /**
     * A chunk longer than size can never fit, so each write must stay within capacity(). Example
     * with size 8192: readPos 8000, writePos 0 and len 1024 wait for a read, while writePos 1000
     * compacts instead and retries.
     */
    private void writeInternal(short[] data, int offset, int limit) {
        synchronized (lock) {
            int len = limit - offset;

            while (len > size - readPos) {
                // 剩余空间不足
                if (writePos != 0) {
                    // 压缩数据
                    compact();
                    continue;
                }
                // 等待消费者消费数据
                try {
                    lock.wait();
                    if (dropPending) {
                        Logger.debug("ignore", "丢弃当前buf ：" + data.length + " len:" + len);
                        dropPending = false;
                        return;
                    }
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and the pending write is abandoned.
                    Thread.currentThread().interrupt();
                    return;
                }
            }

            // 写入数据
            System.arraycopy(data, offset, this.data, this.readPos, len);
            this.readPos += len;
            // 通知消费者
            lock.notifyAll();
        }
    }

    public void clear() {
        synchronized (lock) {
            writePos = readPos = 0;
            lock.notifyAll();
        }
    }

    public int capacity() {
        return data.length;
    }

    public int available() {
        synchronized (lock) {
            return readPos - writePos;
        }
    }

    /**
     * readLen must not exceed 2048, the capacity of the pooled buffer. Example: with 100 shorts
     * stored and readLen 256, it copies 100, zeroes the other 156 and sets limit 256. Pointers
     * reset to 0 once the pool is empty, so the next write starts at the front without compacting.
     */
    public ShortBuffer read(int readLen) {
        synchronized (lock) {
            ShortBuffer buffer = ShortBufferPool.obtain2048();
            if (readLen <= readPos - writePos) {
                // 读取数据
                System.arraycopy(data, writePos, buffer.array(), 0, readLen);
                writePos += readLen;
            } else {
                // 读取数据
                System.arraycopy(data, writePos, buffer.array(), 0, readPos - writePos);

                int needFill = readLen - (readPos - writePos);
                for (int i = 0; i < needFill; i++) {
                    buffer.put(readPos - writePos + i, (short) 0);
                }

                writePos = readPos;
            }

            buffer.limit(readLen);

            // 唤起写入者
            lock.notifyAll();

            // 判断并重置指针
            if (writePos == readPos) {
                writePos = readPos = 0;
            }

            return buffer;
        }
    }

    public void write(ShortBuffer buffer) {
        int position = buffer.position();
        int limit = buffer.limit();
        writeInternal(buffer.array(), position, limit);
    }

    @Override
    public String toString() {
        return "DataPool{" +
                "mLength=" + readPos +
                ", mOffset=" + writePos +
                ", mSize=" + size +
                ", mShortData=" + data.length +
                ", mLock=" + lock +
                '}';
    }
}
