/*
 * Declares the native online synthesis calls of the usctts library, which is loaded when the class
 * initializes. nativeCreateExt returns the handle that every other call takes.
 */
package cn.gardario.tts;

/**
 * Online synthesis client.
 */
public class JniClient {

	static {
		System.loadLibrary("usctts");
	}

	native public long nativeCreateExt(String appKey, String address, String port);

	native public int nativeSetOption(long handle, int option, String value);

	native public int nativeStart(long handle, String audioFormat, String encode);

	native public int nativeTextPut(long handle, String text);

	/**
	 * Next chunk of PCM; size[0] is its length, syn[0] is 2 on the last chunk, err[0] an error code.
	 */
	native public byte[] nativeGetResult(long handle, int[] size, int[] syn, int[] err);

	native public int nativeStop(long handle);

	native public void nativeRelease(long handle);
}
