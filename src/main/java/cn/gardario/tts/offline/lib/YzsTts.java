/*
 * Declares the native offline synthesis calls of the yzstts library, which is loaded with the
 * class. createbase yields a base handle, from which create makes synthesis handles. The text,
 * option, sample and speaker calls take a synthesis handle, while releasebase alone takes the base
 * handle.
 */
package cn.gardario.tts.offline.lib;

/**
 * Offline synthesis engine: a base built from the front and back models, and synthesis handles on
 * it.
 */
public class YzsTts {

    static {
        System.loadLibrary("yzstts");
    }

    public native long createbase(Object context, String frontModel, String backModel, String userDict,
                                  String reserve);

    public native String getCheckInfo(Object context);

    public native long create(long baseHandle);

    public native int setOption(long handle, int option, String value);

    public native int setText(long handle, String text);

    /**
     * Copies synthesized PCM into buffer and returns its byte count, 0 at the end of the text.
     */
    public native int receiveSamples(long handle, byte[] buffer);

    public native int cancel(long handle);

    public native int changeSpeaker(long handle, String backModel);

    public native int release(long handle);

    public native int releasebase(long baseHandle);
}
