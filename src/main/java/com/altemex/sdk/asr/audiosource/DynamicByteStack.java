/*
 * Holds a fixed-size sliding window of recent bytes. addBuffer appends at tail and, when the
 * window is full, shifts the oldest bytes out of the front, while getBuffer drains forward from a
 * read cursor called start. Because a shift moves data toward index 0, start is moved back by the
 * same amount so it still points at the same byte, and it may go negative once that data has been
 * dropped. copyBuffer and memSet work on absolute indexes into the current window and leave start
 * alone. Every method that changes state is synchronized.
 */
package com.altemex.sdk.asr.audiosource;

import com.altemex.sdk.utils.SdkLogMgr;

import java.util.Arrays;

public class DynamicByteStack {
    private static final String TAG = "DynamicByteStack";

    private final int size;
    private byte[] tempBuffer;
    private volatile int tail;
    private int start;
    private boolean debug;

    public DynamicByteStack(int size, boolean debug) {
        tail = 0;
        start = 0;
        this.size = size;
        tempBuffer = new byte[size];
        this.debug = debug;
    }

    public synchronized void setStart(int start) {
        this.start = start;
    }

    public synchronized boolean addBuffer(byte[] buffer, int length) {
        if (debug) SdkLogMgr.pro(TAG, "addBuffer tail:" + tail + ",length:" + length);
        if (size < length) return false;
        // 当前temp剩余的容量不足时, 向后移动缓存区
        if (size - tail < length) {
            int moveSize = length - (size - tail);
            tail -= moveSize;
            System.arraycopy(tempBuffer, moveSize, tempBuffer, 0, tail);
            //需要更新start值
            start -= moveSize;
        }
        System.arraycopy(buffer, 0, tempBuffer, tail, length);
        tail += length;
        return true;
    }

    public synchronized void memSet(byte value, int start, int length) {
        if (debug) SdkLogMgr.pro(TAG, "memSet:" + value + ",start:" + start + ",length:" + length);
        if (start < 0) return;
        int size = Math.min(length, tail - start);
        Arrays.fill(tempBuffer, start, start + size, value);
    }

    public synchronized byte[] copyBuffer(int start, int length) {
        SdkLogMgr.d(TAG, "copyBuffer start:" + start + ",length:" + length);
        if (start < 0) {
            start = 0;
        }
        int size = Math.min(length, tail - start);
        byte[] buffer = new byte[size];
        System.arraycopy(tempBuffer, start, buffer, 0, size);
        return buffer;
    }

    public synchronized int getBuffer(byte[] bytes, int length) {
        if (debug) SdkLogMgr.pro(TAG, "getBuffer tail:" + tail + ",start:" + start);
        // A negative start means its unread data was shifted out, so nothing is returned until
        // setStart moves it back.
        if (start < 0 || tail <= start) return 0;

        int size = Math.min(length, tail - start);
        System.arraycopy(tempBuffer, start, bytes, 0, size);
        //更新start
        start += size;

        return size;
    }

    public synchronized void clear() {
        tail = 0;
    }

    public int getTail() {
        return tail;
    }

    public synchronized int getSize() {
        return tail - start;
    }

    public int getStart() {
        return start;
    }
}
