/*
 * Declares the native entry points of the vpr library, which is loaded once when the class
 * initialises. Handles are plain longs: the base from createBase feeds createSession, and the
 * session handle is passed to the start, resume, stop, reset and release calls.
 */
package cn.altemex.vpr.lib;

public class Vpr {
    static {
        System.loadLibrary("vpr");
    }

    public native long createBase(String vpr_config_path);

    public native long createSession(long baseInstance, String vpr_config_path);

    public native long startSession(long handle, InstanceInput instanceInput);

    public native int resumeSession(long handle, short[] audioData, int length);

    public native int stopSession(long handle, VPRResult result);

    public native int resetSession(long handle);

    public native int releaseSession(long session);

    public native int releaseBase(long base);
}
