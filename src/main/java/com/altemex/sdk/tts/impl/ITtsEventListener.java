package com.altemex.sdk.tts.impl;

/**
 * Called on the main thread or the TtsHandler thread, per the engine's callback flag.
 */
public interface ITtsEventListener {
	/**
	 * TTS引擎状态回调上层
	 * 
	 * @param ttsState
	 */
	void onEvent(int ttsState);

	/**
	 * 返回错误码
	 * 
	 * @param ttsErrorCode
	 */
	void onError(int ttsErrorCode);
}
