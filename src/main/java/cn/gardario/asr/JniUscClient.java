/*
 * Binds the uscasr native library, which is loaded in a static initialiser when the class is first
 * used. Every method except createNative takes the long returned by createNative as its object
 * pointer. The doc comments give the call order: login, start, recognize with PCM buffers, then
 * stop before getResult. cancel, getLastErrno and destroyNative handle aborting, error lookup and
 * teardown of that instance.
 */
package cn.gardario.asr;

public class JniUscClient {

	
	static{
		System.loadLibrary("uscasr");
	}
	/**
	 * Finish creating native objects.
	 */
	native public long createNative(String address,int port);
	
	/**
	 * Set option for ASR.
	 * @param objectPtr createNative()
	 */
	native public int setOptionInt(long objectPtr,int option,int value);
	
	native public int setOptionString(long objectPtr,int option,String value);
	
	native public String getOptionValue(long objectPtr,int option);
	/**
	 * Init the ASR engine.
	 * @param objectPtr createNative()
	 */
	native public int login(long objectPtr);
	
	/**
	 * Start recognize.
	 */
	native public int start(long objectPtr);
	
	/**
	 * Send audio data to ASR engine.
	 * @param buffer : PCM format.
	 */
	native public int recognize(long objectPtr,byte[] buffer,int size);
	
	/**
	 * tell ASR engine audio ending.
	 */
	native public int stop(long objectPtr);
	
	/**
	 * Get the asr result, need calling stop()  first.
	 */
	native public String getResult(long objectPtr);
	
	/**
	 * Cancel recognition.
	 */
	native public int cancel(long objectPtr);
	
	/**
	 * GetLastErrno
	 */
	native public int getLastErrno(long objectPtr);
	
	/**
	 * Release the resources occupied by recognition instance.
	 * @param objectPtr createNative()
	 */
	native public void destroyNative(long objectPtr);
	
}
