/*
 * Wraps Android Log under one shared tag, controlled by three static switches: general debug,
 * performance (pro) and keyword (kws). d and the tagged e print when debug or pro is on, pro
 * prints only when pro is on, and kws prints only when kws is on. The one-argument e always
 * prints. A tag argument is appended to TAG rather than replacing it, and most messages end with
 * the current thread.
 */
package com.altemex.sdk.utils;

import android.util.Log;

public class SdkLogMgr {
    private static final String TAG = "AltemexUsc";
    /**
     * debug starts on, so d output appears until setDebug(false) is called.
     */
    private static boolean debug = true;
    //是否输出性能测试log
    private static boolean debugPro = false;
    private static boolean debugKws = false;

    private SdkLogMgr() {

    }

    public static void setDebug(boolean debug) {
        SdkLogMgr.debug = debug;
    }

    public static void setDebugPro(boolean debugPro) {
        SdkLogMgr.debugPro = debugPro;
    }

    public static void setDebugKws(boolean debugKws) {
        SdkLogMgr.debugKws = debugKws;
    }

    public static boolean isDebugKws() {
        return debugKws;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isDebugPro() {
        return debugPro;
    }


    public static void d(String str) {
        if (debug || debugPro) {
            Log.d(TAG, str + ",thread:" + Thread.currentThread());
        }
    }
    public static void kws(String str) {
        if (debugKws) {
            // kws messages are logged without the thread suffix.
            Log.d(TAG, str);
        }
    }

    public static void d(String tag, String str) {
        if (debug || debugPro) {
            Log.d(TAG + tag, str + ",thread:" + Thread.currentThread());
        }
    }

    public static void e(String str) {
        Log.e(TAG, str + ",thread:" + Thread.currentThread());

    }

    public static void e(String tag, String str) {
        if (debug || debugPro) {
            Log.e(TAG + tag, str + ",thread:" + Thread.currentThread());
        }
    }

    /**
     * 输出性能测试log
     */
    public static void pro(String str) {
        if (debugPro) {
            Log.d(TAG, str + ",thread:" + Thread.currentThread());
        }
    }

    public static void pro(String tag, String str) {
        if (debugPro) {
            Log.d(TAG + tag, str + ",thread:" + Thread.currentThread());
        }
    }


}
