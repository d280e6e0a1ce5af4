/*
 * A linear byte buffer in which writers append at tail and readers take from head, with tail minus
 * head bytes pending. Both add and get are all or nothing: they either copy the full length or
 * nothing. After each add or get, adjustBuffer shifts the pending bytes to index 0 once tail
 * passes the threshold fraction of capacity, which frees space at the end. The synchronized
 * methods share one lock, so a producer thread and a consumer thread can use it together. The end
 * flag is only stored, and reset by clear.
 */
package com.altemex.sdk.asr.audiosource;

import com.altemex.sdk.utils.SdkLogMgr;

public class DynamicByteBuffer {

    private static final String TAG = "DynamicByteBuffer";
    private byte[] tempBuffer;
    private volatile int tail;
    private volatile int head = 0;
    /**
     * Capacity is fixed at construction; the buffer never grows.
     */
    private final int size;

    // 如果数组尾位置截止超过此阈值则调整head和tail
    private float adjustThreshold = 0.7f;
    private boolean end = false;
    private  boolean debug;
    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public DynamicByteBuffer(int size, boolean debug) {
        tail = 0;
        this.size = size;
        tempBuffer = new byte[size];
        this.debug = debug;
    }

    public DynamicByteBuffer(int size, float adjustThreshold, boolean debug) {
        tail = 0;
        this.size = size;
        this.tempBuffer = new byte[size];
        this.adjustThreshold = adjustThreshold;
        this.debug = debug;
    }

    /**
     * Room is counted from tail to the end of the array, not as total free space. With size
     * 640000, head 400000 and tail 500000, a 150000-byte add fails even though 240000 bytes are
     * free. adjustBuffer still runs, and since 500000 exceeds 448000 it moves the 100000 pending
     * bytes to the front, so a retry fits.
     */
    public synchronized boolean addBuffer(byte[] data, int length) {
        int remain = size - tail;
        boolean success = (remain >= length);
        if(debug) {
            SdkLogMgr.pro(TAG, "addBuffer tail:"+tail+",head:"+head);
        }
        if(success) {
            System.arraycopy(data, 0, tempBuffer, tail, length);
            tail += length;
        }else {
            SdkLogMgr.e(TAG,"addBuffer fail tail:"+tail+",size:"+size);
        }

        adjustBuffer();
        return success;
    }

    /**
     * Fails without consuming anything when fewer than length bytes are pending.
     */
    public synchronized boolean getBuffer(byte[] result, int length) {
        int useSize = tail - head;
        if(debug) {
            SdkLogMgr.pro(TAG, "getBuffer tail:"+tail+",head:"+head);
        }
        boolean success = (useSize >= length);
        if(success) {
            System.arraycopy(tempBuffer, head, result, 0, length);
            head += length;
        }
        adjustBuffer();
        return success;
    }

    /**
     * Drains everything pending in one array and returns null when empty. The nested getBuffer
     * call is allowed because Java locks are reentrant.
     */
    public synchronized byte[] getLastBuffer() {
        int useSize = tail - head;
        if(debug) {
            SdkLogMgr.pro(TAG, "getLastBuffer tail:"+tail+",head:"+head);
        }
        if(useSize > 0) {
            byte[] lastBuffer = new byte[useSize];
            getBuffer(lastBuffer, useSize);
            return lastBuffer;
        }
        return  null;
    }


    /**
     * With the default 0.7 and size 640000, compaction starts once tail exceeds 448000.
     * System.arraycopy handles the overlapping source and target.
     */
    private void adjustBuffer() {
        if(tail > size * adjustThreshold) {
            System.arraycopy(tempBuffer, head, tempBuffer, 0, tail - head);
            tail -= head;
            head = 0;

            if(debug) {
                SdkLogMgr.pro(TAG, "adjustBuffer tail:"+tail+",head:"+head);
            }
        }
    }

    public synchronized void clear(){
        head = 0;
        tail = 0;
        end = false;
    }

    /**
     * Unsynchronized, but tail and head are volatile, so readers see the latest single value.
     * getSize is synchronized so that it reads both values together.
     */
    public int getTail() {
        return tail;
    }

    public int getHead() {
        return head;
    }

    public synchronized int getSize() {
        return tail - head;
    }
}
