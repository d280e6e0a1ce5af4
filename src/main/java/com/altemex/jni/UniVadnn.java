/*
 * Static JNI bindings to the native vadnn library, which loads when the class first initializes;
 * uniVadInit returns a long handle that every other native method takes first.
 */
package com.altemex.jni;

public class UniVadnn {

    static {
        System.loadLibrary("vadnn");
    }

    /**
     * Private, so callers only use the static methods.
     */
    private UniVadnn() {
    }

    public static native long uniVadInit(String vadModelPath, Object assetManager);

    public static native int uniVadSetOption(long vadhandle, int op, String value);

    public static native int uniVadFree(long vadhandle);

    public static native int uniVadProcess(long vadhandle, byte[] buff, int len);

    public static native int uniVadProcess2(long vadhandle, byte[] buff, int offset, int len);

    public static native int uniVadReset(long vadhandle);
}
