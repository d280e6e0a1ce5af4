/*
 * Provides one shared Java object for the native echo canceller of the aec library, which is
 * loaded when the class initializes.
 */
package com.altemex.jni;

/**
 * Echo cancellation engine: interleaved two-channel input, microphone and reference, mono output.
 */
public class AEC {

    static {
        System.loadLibrary("aec");
    }

    private static AEC instance;

    private AEC() {
    }

    /**
     * synchronized keeps two first callers from each creating their own instance.
     */
    public static synchronized AEC getInstance() {
        if (instance == null) {
            instance = new AEC();
        }
        return instance;
    }

    public native int setOptionInt(int option, int value);

    public native int reset(int type, int value);

    /**
     * Returns the echo-cancelled mono PCM of the frames given so far.
     */
    public native byte[] process(byte[] data, byte[] reference);

    /**
     * The output still held after the last process call.
     */
    public native byte[] getlast();
}
