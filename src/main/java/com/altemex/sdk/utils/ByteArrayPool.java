/*
 * Keeps one shared pool of byte arrays that all have the same length, so callers can reuse buffers
 * instead of allocating new ones. getInstance swaps in a new, empty pool whenever a different size
 * is asked for.
 */
package com.altemex.sdk.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存byte数组池
 */
public class ByteArrayPool {
    private final static int MAX_SIZE = 1024 + 256;
    private static volatile ByteArrayPool byteArrayPool = null;

    public static ByteArrayPool getInstance(int size) {
        if (byteArrayPool == null || byteArrayPool.getBufferSize() != size) {
            synchronized (ByteArrayPool.class) {
                // The size is checked again under the lock so that two threads asking for the same
                // size create only one pool. Asking for a different size replaces the pool, so
                // callers who switch between sizes start over with an empty pool each time.
                if (byteArrayPool == null || byteArrayPool.getBufferSize() != size) {
                    byteArrayPool = new ByteArrayPool(size);
                }
            }
        }
        return byteArrayPool;
    }

    private List<byte[]> bufferPool = new ArrayList<byte[]>(64);
    private int bufferSize = 0;

    private ByteArrayPool(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public synchronized byte[] getBuf() {
        if (bufferPool.size() > 0) {
            return bufferPool.remove(0);
        } else {
            return new byte[bufferSize];
        }
    }

    public synchronized void returnBuf(byte[] buf) {
        // Arrays of any other length are ignored, so getBuf always hands out bufferSize bytes.
        // Once 1280 buffers are held, further returned buffers are left to the garbage collector.
        if (buf == null || buf.length != bufferSize) {
            return;
        }
        if (bufferPool.size() < MAX_SIZE) {
            bufferPool.add(buf);
        }

    }
}
